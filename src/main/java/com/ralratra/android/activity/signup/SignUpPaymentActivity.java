package com.ralratra.android.activity.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.fragment.PaymentFragment;
import com.ralratra.android.fragment.SignUpConfirmationFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.stripe.model.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up step where the user registers a card or PayPal payment source. The confirmation fragment
 * is shown over the payment fragment. The activity finishes with RESULT_CANCELED once the fragment
 * back stack is empty.
 */
@DroidValidate
public class SignUpPaymentActivity extends BasePactActivity implements PaymentFragment.PaymentHelper  {

    protected PactType mPactType;
    protected int mCommitmentDays, mCommitmentStakes;

    protected PactRequestManager mAPIRequestManager;

    /**
     * Returns an {@link Intent} to start this activity.
     *
     * @param context
     *              An {@link Activity} or {@link Application}
     *              {@link Context}.
     * @param pactType
     *              An instance of {@link PactType}.
     * @param commitmentDays
     *              The number of days to which the user committed.
     * @param commitmentStakes
     *              The number of stakes to which the user committed.
     * @return      An {@link Intent} to launch this {@link Activity}.
     */
    public static Intent obtainStartIntent(Context context,
                                           PactType pactType,
                                           int commitmentDays,
                                           int commitmentStakes) {
        // The intent targets SignUpPaymentActivity_, the subclass that reads these extras back
        // into the fields.
        return SignUpPaymentActivity_.intent(context)
                .mPactType(pactType)
                .mCommitmentDays(commitmentDays)
                .mCommitmentStakes(commitmentStakes)
                .get();
    }

    /**
     * An {@link DialogInterface.OnClickListener} to be applied to the on screen positive
     * button of a pact alert dialog box (launched when the user saves their
     * payment source information). Finishes the sign up.
     */
    public static class OKButtonListener implements DialogInterface.OnClickListener {
        private Context context;
        private boolean freeTrial;

        /**
         * Public constructor.
         *
         * @param context   Instance of {@link Context} used
         *                  to start the activity to which the user
         *                  gets sent after clicking the OK button.
         * @param freeTrial True if the user accepted the free trial, else false.
         */
        public OKButtonListener(final Context context, final boolean freeTrial) {
            this.context = context;
            this.freeTrial = freeTrial;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Always finishes with pactHealth false. Only the free-trial flag comes from the
            // constructor.
            finishSignup(context, freeTrial, false);
        }
    }

    /**
     * A {@link PactCallback} subclass that processes the response to
     * the {@link PactRequestManager#createOrUpdatePaymentSource} request
     * made with a Stripe token.
     */
    private class CreditCardCallback extends PactCallback {
        private PaymentFragment fragment;

        public CreditCardCallback(final PaymentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            // The response is cast to PactResponse.PaymentSource, so any other response type
            // throws ClassCastException here.
            handleResponse(url, (PactResponse.PaymentSource) object, status);
        }

        public void handleResponse(String url, PactResponse.PaymentSource response,
                                   AjaxStatus status) {

            // The base callback runs first, before the response is validated.
            super.callback(url, response, status);

            final boolean isResponseValid = new PactResponseValidator(SignUpPaymentActivity.this)
                    .validateSafely(response, status);

            // Called whether or not the response is valid, so the fragment learns the request is
            // over on every outcome.
            fragment.paymentFinished();

            if (isResponseValid) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        SignUpPaymentActivity.this);
                alertDialog.setTitle(2131100417);
                alertDialog.setMessage(2131100416);
                alertDialog.setPositiveButton(
                        2131099850,
                        new OKButtonListener(SignUpPaymentActivity.this, false));
                // Sign-up only finishes when OK is pressed. If the dialog is dismissed another
                // way, the user stays on this screen.
                alertDialog.show();

                // update the user payment info
                UserModel userModel = getUserModel();
                // an easy way to override the previous payment source
                // information
                userModel.updatePaymentSource(response.getPaymentSource());
                // Stores the updated model so later screens read the new payment source.
                Pact.dataManager.setUserModel(userModel, true);

                sGoogleAnalyticsTracker.setScreenName("/signup_payment_done");
                sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Log Localytics event
                getApplicationContext().logLocalyticsEvent("Payment signup complete");
                Map<String, String> paymentType = new HashMap<>();
                paymentType.put("payment type", "credit card");
                // Both payment paths send the same event token. Only the "payment type" attribute
                // tells them apart.
                AdjustIo.trackEvent("yi83zp", paymentType);
            }

        }
    }

    /**
     * A {@link PactCallback} subclass that processes the response to
     * the {@link PactRequestManager#createOrUpdatePaymentSource} request
     * made with a PayPal token.
     */
    private class PayPalCallback extends PactCallback {
        private PaymentFragment fragment;

        public PayPalCallback(final PaymentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleResponse(url, (PactResponse.PaymentSource) object, status);
        }

        public void handleResponse(String url, PactResponse.PaymentSource response,
                                   AjaxStatus status) {

            super.callback(url, response, status);

            // Same flow as CreditCardCallback, except validation gets an extra resource argument.
            final boolean isResponseValid = new PactResponseValidator(SignUpPaymentActivity.this)
                    .validateSafely(response, status,
                            2131100215);

            fragment.paymentFinished();

            if (isResponseValid) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        SignUpPaymentActivity.this);
                alertDialog.setTitle(2131100417);
                alertDialog.setMessage(2131100416);
                alertDialog.setPositiveButton(
                        2131099850,
                        new OKButtonListener(SignUpPaymentActivity.this, false));
                alertDialog.show();

                // update the user payment info
                UserModel userModel = getUserModel();
                // an easy way to override the previous payment source
                // information
                userModel.updatePaymentSource(response.getPaymentSource());
                Pact.dataManager.setUserModel(userModel, true);

                sGoogleAnalyticsTracker.setScreenName("/signup_payment_done");
                sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Log Localytics event
                getApplicationContext().logLocalyticsEvent("Payment signup complete");

                Map<String, String> paymentType = new HashMap<>();
                paymentType.put("payment type", "paypal");
                AdjustIo.trackEvent("yi83zp", paymentType);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAPIRequestManager = new PactRequestManager(this);

        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();

        // Values from the extras take precedence. A null type or zero days or stakes falls back to
        // what the SignUpModel holds.
        if (mPactType == null) {
            mPactType = signUpModel.getPactType();
        }

        if (mCommitmentDays == 0) {
            // Uses mPactType after its own fallback, so the type must be resolved first.
            mCommitmentDays = signUpModel.getDaysCommitted(mPactType);
        }

        if (mCommitmentStakes == 0) {
            mCommitmentStakes = signUpModel.getStakes();
        }

        //GoogleAnalytics
        sGoogleAnalyticsTracker.setScreenName("/signup_payment");
        sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The payment fragment is pushed before the confirmation fragment, so it lies beneath it
        // in the back stack. A recreated activity drops the restored copies first.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        PaymentFragment.newInstance(this)
                .pushToBackStack(getSupportFragmentManager(),
                        FragmentHelper.FragmentBranch.NONE,
                        "com.ralratra.android.fragment.PaymentFragment", -1, -1);

        SignUpConfirmationFragment.newInstance(mPactType, mCommitmentDays,
                mCommitmentStakes)
                .pushToBackStack(getSupportFragmentManager(),
                        FragmentHelper.FragmentBranch.NONE,
                        "com.ralratra.android.fragment.SignUpConfirmationFragment", -1, -1);

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        int fragmentsInBackStack = getSupportFragmentManager()
                                .getBackStackEntryCount();
                        // An empty stack means the user backed out past both fragments. The caller
                        // is then told the step was cancelled.
                        if (fragmentsInBackStack == 0) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                });
    }

    @Override
    public int getTitleRes() {
        return 2131100207;
    }

    @Override
    public int getSubtitleRes() {
        return 2131100211;
    }

    @Override
    public void stripeAuthorized(final PaymentFragment fragment,
                                 Token stripeToken) {
        PactRequestManager mAPIRequestManager = new PactRequestManager(this);
        CreditCardCallback callback = new CreditCardCallback(fragment);

        try {
            mAPIRequestManager.createOrUpdatePaymentSource(null, stripeToken, callback);
        } catch (BadAuthTokenException e) {
            // On this exception the fragment is told here that the payment is over, rather than
            // relying on the callback.
            fragment.paymentFinished();
        }
    }

    @Override
    public void paypalAuthorized(final PaymentFragment fragment,
                                 String paypalToken) {
        PactRequestManager mAPIRequestManager = new PactRequestManager(this);
        PayPalCallback callback = new PayPalCallback(fragment);

        try {
            mAPIRequestManager.createOrUpdatePaymentSource(null, paypalToken, callback);
        } catch (BadAuthTokenException e) {
            fragment.paymentFinished();
        }
    }

    /**
     * Finish up with sign up, go to the main app
     * @param context will be used to launch the main activity of the app
     */
    public static void finishSignup(Context context, boolean freeTrial, boolean pactHealth) {
        // The free-trial screen view is logged only when freeTrial is true.
        if(freeTrial) {
            sGoogleAnalyticsTracker.setScreenName("/signup_trial_accepted");
            sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        PreferencesModel prefModel = PreferencesModel.getInstance(context);
        // The preauth key is cleared and committed before navigation.
        prefModel.setPreauthKey(null);
        prefModel.commit();

        // make sure the sign up model is set to finished
        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        signUpModel.setProgress(3);
        Pact.dataManager.setSignUpDataModel(signUpModel, true);

        if(freeTrial) {
            PactRequestManager manager = new PactRequestManager(context);
            try {
                // A failure to mark the program type is only printed. The user is still sent to
                // the main screen, and the plain PactCallback does nothing with the response.
                manager.markUserProgramType(
                        "free_trial",
                        new PactCallback<>());
            } catch (BadAuthTokenException e) {
                e.printStackTrace();
            }
        }

        // go to the main tab activity
        Intent restartMain = new Intent(context, MainTabActivity_.class);
        // Tells MainTabActivity this is a new user and whether pact health applies.
        restartMain.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_NEW_USER", true);
        restartMain.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_PACT_HEALTH", pactHealth);
        // With CLEAR_TOP, if MainTabActivity_ is already in the task, the activities above it,
        // including the sign-up screens, are removed.
        restartMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(restartMain);
    }
}
