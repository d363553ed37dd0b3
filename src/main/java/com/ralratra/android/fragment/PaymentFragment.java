/*
 * Collects payment details either as a credit card (number, an expiration date picked from a
 * dialog, security code) that is turned into a Stripe token, or as a PayPal preapproval run in a
 * separate activity. The result then goes to an injected PaymentHelper, or is saved as the user's
 * money-backed payment source. A button tap sets paymentInProgress, which blocks repeat taps until
 * a callback, an error path or a dialog dismissal clears it. The card path runs validation,
 * sendCreditCardInfo, StripeTokenListener and then CreditCardSaveCallback. The PayPal path runs
 * preauthorizeUserPayPal, PayPalPreauthCallback, onActivityResult and then PayPalSaveCallback.
 * After a save, an unpaid user moves on to ConnectFriendsTypeFragment, while a paid user sees a
 * confirmation dialog whose dismissal pops this fragment.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.LogoutHelper;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.dialog.DatePickerDialogFragment;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.connectfriends.ConnectFriendsTypeFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.network.asynctask.PayPalHelper;
import com.ralratra.android.network.asynctask.StripeCreateTokenTask;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.Utils;
import com.ralratra.android.view.PageIndicator;
import com.stripe.exception.APIConnectionException;
import com.stripe.exception.StripeException;
import com.stripe.model.Token;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class-level annotation is what DVProcessor.validate(this) in saveCreditCardClicked works
 * from; an empty error list is the only way the card is submitted.
 */
@DroidValidate
public class PaymentFragment extends BasePactFragment implements DateSlider.OnDateSetListener {

    /**
     * Lets a caller receive the authorization result instead of this fragment saving it, and
     * supplies the title and subtitle resources used in updateTitles. The authorized methods
     * receive this fragment, so the receiver can call paymentFinished; on the card path the
     * in-progress flag is still set when stripeAuthorized is called.
     */
    public interface PaymentHelper {
        public int getTitleRes();
        public int getSubtitleRes();
        public void stripeAuthorized(PaymentFragment paymentFragment, Token token);
        public void paypalAuthorized(PaymentFragment paymentFragment, String paypalPayKey);
    };

    /**
     * The unprefixed view fields are package-visible and, like the protected views below, are
     * assigned by PaymentFragment_ in initViews, so they are null until the view has been created.
     */
    TextView titleView;
    TextView subtitleView;
    PageIndicator pageIndicator;
    EditText cardNumberField;
    TextView paypalStatusView;

    private UserModel userModel;
    private PaymentHelper paymentHelper;

    /**
     * Set at the start of either button handler and cleared by paymentFinished or by the
     * validation alert's dismiss listener; while it is true both buttons do nothing.
     */
    private boolean paymentInProgress = false;

    protected EditText mExpirationDateField;
    protected EditText mSecurityCodeField;
    protected LinearLayout mPayPalWrapper;
    protected PreferencesModel mPrefs;
    /**
     * Holds the Calendar chosen in the date dialog, stays null until onDateSet runs, and is passed
     * to sendCreditCardInfo unchanged.
     */
    protected Calendar mSelectedDate;
    protected TextView mTermsOfService;

    /**
     * Always builds the PaymentFragment_ subclass, which binds the views and click handlers; a
     * null helper makes this fragment save payment sources to the server itself.
     */
    public static PaymentFragment newInstance(PaymentHelper paymentHelper) {
        PaymentFragment paymentFragmentInt = new PaymentFragment_();
        paymentFragmentInt.paymentHelper = paymentHelper;
        return paymentFragmentInt;
    }

    public static PaymentFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both models are read at attach time, before any view exists, because updateTitles and
        // the response callbacks use them once the views are bound.
        userModel = Pact.dataManager.getUserModel();
        mPrefs = PreferencesModel.getInstance(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the PayPal preapproval started in PayPalPreauthCallback
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                final String paypalPayKey = data.getStringExtra("com.paypal.android.PAY_KEY");

                // With a helper, the flag is cleared and the key is handed over. Otherwise the key
                // is saved against the user's money-backed source, and the flag stays set until
                // PayPalSaveCallback finishes.
                if(paymentHelper != null) {
                    paymentFinished();
                    paymentHelper.paypalAuthorized(PaymentFragment.this, paypalPayKey);
                } else {
                    // The source chosen by moneyBackedPaymentSource from the user's list is the
                    // one created or updated with the new pay key.
                    final PaymentSourceModel paymentSourceModel = PaymentSourceModel
                            .moneyBackedPaymentSource(getUserModel().getPaymentSources());

                    PactRequestManager manager = new PactRequestManager(getActivity());
                    try {
                        manager.createOrUpdatePaymentSource(paymentSourceModel, paypalPayKey,
                                new PayPalSaveCallback());
                    } catch (BadAuthTokenException e) {
                        paymentFinished();
                        FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                    }
                }
            } else if (resultCode == 2) {
                paymentFinished();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.card_error_title);
                builder.setMessage(R.string.invalid_paypal_account);
                builder.setPositiveButton(getActivity().getString(R.string.button_ok), null);
                builder.show();
            } else {
                paymentFinished();
            }
        }

    }

    /**
     * Gives the three card fields the clear-on-change behaviour from Utils and turns the
     * expiration field into a trigger for the date picker.
     */
    protected void addOnTextChangedListener() {
        Utils.addClearOnTextChangeToEditText(cardNumberField);
        Utils.addClearOnTextChangeToEditText(mExpirationDateField);
        Utils.addClearOnTextChangeToEditText(mSecurityCodeField);

        // TYPE_NULL stops typed input, so the field is filled only by onDateSet from the picker.
        mExpirationDateField.setInputType(InputType.TYPE_NULL);
        mExpirationDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Because the picker opens on focus gain, it opens again each time the field
                // regains focus; the current mSelectedDate seeds it, and this fragment is passed
                // both as its listener and as its target fragment.
                if(hasFocus) {
                    DatePickerDialogFragment frag = DatePickerDialogFragment.getInstance(PaymentFragment.this, mSelectedDate);
                    frag.setTargetFragment(PaymentFragment.this, 0);
                    frag.show(getFragmentManager(), "com.ralratra.android.fragment.PaymentFragment");
                }
            }
        });
    }

    void hidePageIndicator() {
        pageIndicator.setVisibility(View.GONE);
    }

    /**
     * With a helper its resources win; otherwise a PAID user sees the update-payment wording and
     * any other user sees the signup wording.
     */
    void updateTitles() {
        if(paymentHelper != null) {
            titleView.setText(paymentHelper.getTitleRes());
            subtitleView.setText(paymentHelper.getSubtitleRes());
        } else {
            if (userModel.getPaidStatus() == UserModel.PaidStatus.PAID) {
                titleView.setText(R.string.update_payment);
                subtitleView.setText(R.string.use_credit_or_paypal);
            } else {
                titleView.setText(R.string.signup);
                subtitleView.setText(R.string.payment_instructions);
            }
        }
    }

    public void handlePayPalLayout() {
        // The PayPal section is hidden below Gingerbread (API 9) and shown otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            mPayPalWrapper.setVisibility(View.GONE);
        } else {
            mPayPalWrapper.setVisibility(View.VISIBLE);

            String payPalEmail = null;
            // A null user model makes this call throw; the exception is swallowed, the email stays
            // null and the link prompt is shown.
            try {
                payPalEmail = Pact.dataManager.getUserModel().getPayPalEmail();
            } catch (NullPointerException ex) {}
            paypalStatusView.setText(payPalEmail != null ? R.string.paypal_linked : R.string.link_paypal);
        }
    }

    void setupTermsLinks() {
        // The link text resource is compiled as a regex, so any metacharacters in it act as
        // pattern syntax.
        Pattern tosPattern = Pattern.compile(getString(R.string.terms_of_service_link_text));
        String tosUrl = getString(R.string.terms_of_service_url);
        mTermsOfService.setLinkTextColor(getResources().getColor(R.color.pact_dark_blue));

        // Linkify builds each URL as the scheme argument plus the filter's output, so returning an
        // empty string makes every match link to exactly tosUrl instead of tosUrl followed by the
        // matched text.
        Linkify.addLinks(mTermsOfService, tosPattern, tosUrl, null,
                new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "";
                    }
                });
    }

    protected void setContentDescriptions() {
        cardNumberField.setContentDescription(getString(R.string.cc_number));
        mExpirationDateField.setContentDescription(getString(R.string.exp_date));
        mSecurityCodeField.setContentDescription(getString(R.string.security_code));
    }

    /**
     * Starts the PayPal flow: the server is asked for a preauth key, and PayPalPreauthCallback
     * then opens the PayPal activity with request code 1.
     */
    public void paypalButtonClicked() {
        if(!paymentInProgress) {
            paymentInProgress = true;
            hideKeyboard(cardNumberField);

            PactRequestManager manager = new PactRequestManager(getActivity());
            try {
                manager.preauthorizeUserPayPal(new PayPalPreauthCallback());
            } catch (BadAuthTokenException e) {
                paymentInProgress = false;
                LogoutHelper logoutHelper = new LogoutHelper(getActivity());
                logoutHelper.logout();
            }
        }
    }

    public void saveCreditCardClicked() {
        if(!paymentInProgress) {
            paymentInProgress = true;
            hideKeyboard(cardNumberField);

            DVProcessor processor = new DVProcessor();
            List<Exception> e = processor.validate(this);
            if( e.isEmpty() ){
                submitCreditCard();
            }
            else{
                // On validation errors the flag is reset only when the alert is dismissed, so taps
                // made while the alert is showing are ignored.
                processor.getValidationAlert(getActivity(), e).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        paymentInProgress = false;
                    }
                });
            }
        }
    }

    public void paymentFinished() {
        paymentInProgress = false;
    }

    /**
     * Sends the raw field text and the picked Calendar to the token request; StripeTokenListener
     * receives either the token or the Stripe error.
     */
    private void submitCreditCard() {
        PactRequestManager manager = new PactRequestManager(getActivity());
        StripeTokenListener tokenListener = new StripeTokenListener();
        manager.sendCreditCardInfo(cardNumberField.getText().toString(), mSelectedDate,
                mSecurityCodeField.getText().toString(), tokenListener);
    }

    private void showConnectFriends() {
        // When the pushed fragment is popped back to the current depth, clear the whole back stack
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            // Captured before the push below, so it holds this fragment's depth. For example, with
            // 2 entries the push makes 3, and returning to 2 clears the whole stack.
            private int backStackCount = getFragmentManager().getBackStackEntryCount();

            @Override
            public void onBackStackChanged() {
                if(getFragmentManager().getBackStackEntryCount() == backStackCount) {
                    // The listener removes itself before popping, so the back-stack changes those
                    // pops cause do not call it again.
                    getFragmentManager().removeOnBackStackChangedListener(this);
                    popAllFromBackStack(getFragmentManager());
                }
            }
        });
        ConnectFriendsTypeFragment.newInstance().pushToBackStack(getFragmentManager(),
                FragmentHelper.getFragmentBranch(), ConnectFriendsTypeFragment.TAG,
                R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDateSet(DateSlider dateSlider, Calendar selectedDate) {
        // The full Calendar is kept for submission, while the field shows only the month and year.
        mSelectedDate = selectedDate;
        mExpirationDateField.setText(DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_YEAR)
                .format(mSelectedDate.getTime()));
    }

    private class PayPalPreauthCallback extends PactCallback {
        public void callback(String url, Object json, AjaxStatus status) {
            handlePreauthResponse(url, (PactResponse.PayPalPreauth) json, status);
        }

        public void handlePreauthResponse(String url, PactResponse.PayPalPreauth preauth, AjaxStatus status) {
            super.callback(url, preauth, status);
            paymentFinished();

            PactResponseValidator validator = new PactResponseValidator(getActivity());
            // The preauth key is committed to preferences before the PayPal activity opens; a
            // successful card save in CreditCardSaveCallback sets it back to null.
            if (validator.validateSafely(preauth, status)) {
                String preauthKey = preauth.getPreauthKey();
                mPrefs.setPreauthKey(preauthKey);
                mPrefs.commit();

                Intent paypalIntent = PayPalHelper.getPreapprovalIntent(getActivity(), preauthKey);
                startActivityForResult(paypalIntent, 1);
            }
        }
    }

    /**
     * Handles the save of the Stripe token sent by StripeTokenListener. The broadcast and
     * tracking event run only when the response is valid.
     */
    private class CreditCardSaveCallback extends PactCallback {
        public void callback(String url, Object json, AjaxStatus status) {
            handleCreditCardResponse(url, (PactResponse.PaymentSource) json, status);
        }

        public void handleCreditCardResponse(String url, PactResponse.PaymentSource creditCard, AjaxStatus status) {
            super.callback(url, creditCard, status);
            paymentFinished();

            PactResponseValidator validator = new PactResponseValidator(getActivity());
            if(validator.validateSafely(creditCard, status)) {
                // Saving a card discards any PayPal preauth key stored by the preauth step.
                mPrefs.setPreauthKey(null);
                mPrefs.commit();

                userModel.updatePaymentSource(creditCard.getPaymentSource());
                Pact.dataManager.updateUserModel(userModel);

                // The paid status is read from the model after updatePaymentSource and
                // updateUserModel have run.
                if(userModel.getPaidStatus() != UserModel.PaidStatus.PAID) {
                    getApplicationContext().logLocalyticsEvent("Payment signup complete");
                    showConnectFriends();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.card_update_confirm);
                    builder.setPositiveButton(R.string.button_ok, null);
                    // Dismissing the confirmation pops one entry from the activity's back stack
                    // and empties the card fields.
                    builder.show().setOnDismissListener(new PopBackStackOnDismissListener(false));
                }

                new ChangePactBroadcastReceiver.Transmitter(getActivity()).sendBroadcast();
                Map<String, String> dict = new HashMap<String, String>();
                dict.put("payment type", "credit card");
                AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", dict);
            }
        }
    }

    /**
     * Handles the save sent from onActivityResult with the PayPal pay key. Unlike
     * CreditCardSaveCallback, it leaves the stored preauth key alone and sends the broadcast and
     * tracking event whatever the validation result.
     */
    private class PayPalSaveCallback extends PactCallback {
        public void callback(String url, Object json, AjaxStatus status) {
            handlePayPalSaveResponse(url, (PactResponse.PaymentSource) json, status);
        }

        public void handlePayPalSaveResponse(String url, PactResponse.PaymentSource creditCard, AjaxStatus status) {
            super.callback(url, creditCard, status);
            paymentFinished();

            PactResponseValidator validator = new PactResponseValidator(getActivity());
            // Follows the same update and branching as the card save, but the paid branch shows
            // the PayPal confirmation text.
            if(validator.validateSafely(creditCard, status)) {
                userModel.updatePaymentSource(creditCard.getPaymentSource());
                Pact.dataManager.updateUserModel(userModel);

                if(userModel.getPaidStatus() != UserModel.PaidStatus.PAID) {
                    getApplicationContext().logLocalyticsEvent("Payment signup complete");
                    new ChangePactBroadcastReceiver.Transmitter(getActivity()).sendBroadcast();
                    showConnectFriends();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.paypal_update_confirm);
                    builder.setPositiveButton(R.string.button_ok, null);
                    builder.show().setOnDismissListener(new PopBackStackOnDismissListener(false));
                }
            }
            new ChangePactBroadcastReceiver.Transmitter(getActivity()).sendBroadcast();
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("payment type", "paypal");
            // The tracked event carries the payment type, which is "paypal" here and "credit card"
            // in the card callback.
            AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", dict);
        }
    }

    /**
     * With a helper the token is handed over and the flag stays set. Without one, the token is
     * saved through CreditCardSaveCallback, which clears the flag.
     */
    private class StripeTokenListener implements StripeCreateTokenTask.StripeTokenCreationListener {
        @Override
        public void onResponseSuccess(Token token) {
            if(paymentHelper != null) {
                paymentHelper.stripeAuthorized(PaymentFragment.this, token);
            } else {
                try {
                    // Reading the user model or sending the request can raise
                    // BadAuthTokenException; that path clears the flag and shows the exception in
                    // the card error dialog.
                    final PaymentSourceModel paymentSourceModel = PaymentSourceModel
                            .moneyBackedPaymentSource(getUserModel().getPaymentSources());

                    PactRequestManager manager = new PactRequestManager(getActivity());
                    manager.createOrUpdatePaymentSource(paymentSourceModel, token,
                            new CreditCardSaveCallback());

                } catch (BadAuthTokenException e) {
                    paymentFinished();
                    showPaymentError(e);
                }
            }

        }

        @Override
        public void onResponseFailure(StripeException e) {
            // A Stripe failure ends the attempt, so the buttons work again before the error is
            // shown.
            paymentFinished();
            showPaymentError(e);
        }

        public void showPaymentError(Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.card_error_title);
            // This is an exact class comparison: only APIConnectionException itself gets the
            // no-connection text, and every other exception, including a subclass, shows its
            // localized message.
            if (e.getClass() == APIConnectionException.class) {
                builder.setMessage(R.string.card_no_connection);
            } else {
                builder.setMessage(e.getLocalizedMessage());
            }
            builder.setPositiveButton(getActivity().getString(R.string.button_ok), null);
            builder.show();
        }
    }

    /**
     * Dismiss handler for the paid-user confirmation dialogs. popAll chooses between clearing the
     * whole back stack and popping one entry from the activity's support fragment manager; both
     * callers shown pass false.
     */
    private class PopBackStackOnDismissListener implements DialogInterface.OnDismissListener {
        private boolean popAll;

        public PopBackStackOnDismissListener(boolean popAll) {
            this.popAll = popAll;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if(popAll) {
                popAllFromBackStack(getFragmentManager());
            } else {
                popFromBackStack(getActivity().getSupportFragmentManager());
            }
            // The card fields are emptied after the pop, so the entered card data does not stay in
            // the views.
            cardNumberField.setText("");
            mExpirationDateField.setText("");
            mSecurityCodeField.setText("");
        }
    }
}
