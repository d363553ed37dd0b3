/*
 * Collects an account holder name, a routing number, an account number typed twice and whether the
 * account is checking, then creates the bank account in two steps. submitClicked runs the
 * DroidValidate checks plus a routing checksum and a match check, and then shows a progress
 * dialog. createBankAccount sends the fields through BalancedUtils and takes the first returned
 * href. saveBankAccount posts that href to the server, and BankAccountCallback finishes with
 * RESULT_OK and the new account in EXTRA_CREATED_ACCOUNT. progressDialog4 doubles as a busy flag,
 * and the subclass AddBankAccountActivity_ binds the views and chooses the thread for each step.
 */
package com.ralratra.android.health;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsalio.droidvalidate.DVExceptions;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.network.asynctask.DialogHelper;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.BalancedUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@DroidValidate
public class AddBankAccountActivity extends BasePactActivity {
    public static final String TAG = AddBankAccountActivity.class.getCanonicalName();
    /**
     * Prefixed with the canonical class name so the extra key cannot clash with keys from other
     * screens.
     */
    public static final String EXTRA_CREATED_ACCOUNT = TAG + ".EXTRA_CREATED_ACCOUNT";

    /**
     * Full-screen help image pushed by showHelpFragment; a tap anywhere on it pops it off the back
     * stack.
     */
    public static class AddBankHelpFragment extends BasePactFragment implements View.OnClickListener {
        /**
         * Instance field, not static; showHelpFragment passes it as the fragment's tag.
         */
        public final String TAG = AddBankHelpFragment.class.getCanonicalName();
        /**
         * A plain field set by showHelpFragment before the push. It is kept in the saved instance
         * state.
         */
        private int imageResId;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // When the system recreates the fragment, imageResId starts at 0, so the saved value
            // is what brings the image back. A missing key keeps the current value.
            if (savedInstanceState != null) {
                imageResId = savedInstanceState.getInt("imageResId", imageResId);
            }
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The base class may supply the view; otherwise the help layout is inflated here.
            if (view == null) {
                view = inflater.inflate(R.layout.add_bank_account_help, container, false);
            }

            ((ImageView) view.findViewById(R.id.help_image)).setImageResource(imageResId);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("imageResId", imageResId);
        }

        @Override
        public void onClick(View v) {
            popFromBackStack(getFragmentManager());
        }
    }


    /**
     * Completes the second step: it receives the server's reply to createBankAccount and ends the
     * activity on success.
     */
    private class BankAccountCallback extends PactCallback {
        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            PactResponse.BankAccount bankAccount = (PactResponse.BankAccount) json;
            handleBankAccount(url, bankAccount, status);
        }

        public void handleBankAccount(String url, PactResponse.BankAccount bankAccount, AjaxStatus status) {
            super.callback(url, bankAccount, status);
            // The dialog is dismissed before validation so that it also closes on an error.
            // Clearing progressDialog4 lets the user submit again.
            dismissProgressDialog();
            PactResponseValidator validator = new PactResponseValidator(AddBankAccountActivity.this);
            boolean valid = validator.validateSafely(bankAccount, status);
            if (valid) {
                Intent data = new Intent();
                data.putExtra(EXTRA_CREATED_ACCOUNT, bankAccount.getBankAccount());
                setResult(RESULT_OK, data);
                AddBankAccountActivity.this.finish();
            }
        }
    }

    protected EditText mName;

    protected EditText mAccountNumber;
    protected EditText mAccountNumberConfirm;
    protected RadioGroup mAccountType;
    protected EditText mRoutingNumber;
    protected TextView mTermsOfService;

    /**
     * Non-null exactly while a submission is running. submitClicked ignores taps while it is set,
     * and dismissProgressDialog resets it to null.
     */
    private ProgressDialog progressDialog4;


    /**
     * Turns each match of the privacy-terms pattern in the terms text into a link. Because the
     * transform filter returns an empty string, every match links to the bare pact scheme,
     * whatever text was matched.
     */
    void addTermsLinks() {
        Pattern privacy = Pattern.compile(getString(R.string.pact_privacy_terms_url));
        String pactScheme = getString(R.string.scheme_pact);
        mTermsOfService.setLinkTextColor(getResources().getColor(
                R.color.actionbar_background_color));
        Linkify.addLinks(mTermsOfService, privacy, pactScheme, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        });
    }

    /**
     * Targets the subclass AddBankAccountActivity_, where the views are bound and the threads are
     * chosen.
     */
    public static Intent startIntent(Context context) {
        return AddBankAccountActivity_.intent(context).get();
    }

    protected void setContentDescriptions() {
        mName.setContentDescription(getString(R.string.add_bank_account_name_cd_et));
        mRoutingNumber.setContentDescription(getString(R.string.add_bank_account_routing_cd_et));
        mAccountNumber.setContentDescription(getString(R.string.add_bank_account_account_cd_et1));
        mAccountNumberConfirm.setContentDescription(getString(R.string.add_bank_account_account_cd_et2));
    }

    protected void markAppSeeViews() {
        // Hides the name, routing and account fields from Appsee session recordings.
        Appsee.markViewAsSensitive(mName);

        Appsee.markViewAsSensitive(mRoutingNumber);

        Appsee.markViewAsSensitive(mAccountNumber);
        Appsee.markViewAsSensitive(mAccountNumberConfirm);
    }

    protected void routingHelpClicked() {
        showHelpFragment(R.drawable.help_routing_number);
    }

    protected void accountHelpClicked() {
        showHelpFragment(R.drawable.help_account_number);
    }

    protected void submitClicked() {
        // Prevents a second submission while one is already in flight.
        if (progressDialog4 == null) {
            hideKeyboard(mAccountNumberConfirm);
            DVProcessor validator = new DVProcessor();
            List<Exception> validationExceptions = validator.validate(this);
            // The checksum only runs on exactly nine characters, and any other length skips it
            // here. A failing number gets both an entry in the error list and an inline error on
            // the field.
            if (mRoutingNumber.getText().length() == 9
                    && !isValidRoutingNumber(mRoutingNumber.getText().toString())) {
                Exception exception = new Exception(getString(R.string.add_bank_account_routing_num_validation_err));
                validationExceptions.add(exception);
                mRoutingNumber.setError(exception.getLocalizedMessage());
            }
            // The confirmation must repeat the account number exactly.
            if (!mAccountNumber.getText().toString().equals(mAccountNumberConfirm.getText().toString())) {
                // Reuses the DroidValidate "fields must match" message for the confirmation field.
                Exception exception = new DVExceptions.TextViewValidationException(mAccountNumberConfirm,
                        com.jalsalio.droidvalidate.R.string.droidvalidate_error_fields_must_match);
                validationExceptions.add(exception);
                mAccountNumberConfirm.setError(exception.getLocalizedMessage());
            }
            if (validationExceptions.isEmpty()) {
                // Only an error-free form reaches this point; the dialog is created before
                // createBankAccount because saveBankAccount later updates its message.
                progressDialog4 = DialogHelper.createDefaultProgressDialog(this);
                progressDialog4.setTitle(R.string.progress_dialog_title_default);
                progressDialog4.setMessage(getString(R.string.add_bank_account_progress_dialog_msg));
                progressDialog4.show();
                createBankAccount();
            } else {
                // On errors one alert lists them all. progressDialog4 stays null, so the user can
                // correct the form and submit again.
                validator.getValidationAlert(
                        this, validationExceptions).show();
            }
        }
    }

    protected void createBankAccount() {
        try {
            // The last argument is true only when the checking button is selected; any other
            // selection, or none, gives false.
            JSONObject json = BalancedUtils.createBankAccount(getApplicationContext(),
                    mName.getText().toString(),
                    mRoutingNumber.getText().toString(),
                    mAccountNumber.getText().toString(),
                    mAccountType.getCheckedRadioButtonId() == R.id.add_bank_account_account_type_checking);
            // Takes the href of the first element of bank_accounts. A missing key or an empty
            // array throws JSONException, which is reported like any other failure.
            String hrefAccount = json.getJSONArray("bank_accounts")
                    .getJSONObject(0).getString("href");
            saveBankAccount(hrefAccount);
        } catch (JSONException | BalancedUtils.BankAccountException e) {
            e.printStackTrace();
            String error = e.getLocalizedMessage();
            // The message may be null; showFailureAlert then falls back to the generic bank error
            // text.
            showFailureAlert(error);
        }
    }

    protected void showFailureAlert(String error) {
        dismissProgressDialog();
        error = error == null ? getString(R.string.add_bank_account_bank_err) : error;
        FatalExceptionHandler.showFatalExceptionDialog(AddBankAccountActivity.this,
                getString(R.string.action_bank_fail), error, false);
    }

    protected void saveBankAccount(String href) {
        // Relies on progressDialog4 still being the dialog created in submitClicked; only its
        // message changes for the save step.
        progressDialog4.setMessage(getString(R.string.add_bank_account_save_progress_dialog_msg));
        PactRequestManager mPactRequestManager = new PactRequestManager(this);
        try {
            mPactRequestManager.createBankAccount(href, new BankAccountCallback());
        } catch (BadAuthTokenException e) {
            dismissProgressDialog();
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }

    }

    private void showHelpFragment(int imageId) {
        // Hides the keyboard before the help image covers the form.
        hideKeyboard(mAccountNumber);
        AddBankHelpFragment addBankHelpFragment = new AddBankHelpFragment();
        // Set directly, before the push; onSaveInstanceState keeps it from then on.
        addBankHelpFragment.imageResId = imageId;
        addBankHelpFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.NONE,
                addBankHelpFragment.TAG, -1, -1);
    }

    private void dismissProgressDialog() {
        // Must only be called while a dialog exists; resetting to null reopens submitClicked.
        progressDialog4.dismiss();
        progressDialog4 = null;
    }

    // ABA routing number checksum: the ninth digit must match the weighted sum of the first eight
    private boolean isValidRoutingNumber(String inRoutingNumber) {
        int[] routingNumber = new int[9];
        for (int i = 0; i < 9; i++) {
            // Any non-digit gives a value outside 0 to 9, for example 'a' - '0' is 49, and rejects
            // the number at once.
            int digit = inRoutingNumber.charAt(i) - '0';
            if (0 <= digit && digit <= 9) {
                routingNumber[i] = digit;
            } else {
                return false;
            }
        }
        int checksum = 0;
        // Worked example 123456780: 7*(1+4+7)=84, 3*(2+5+8)=45 and 9*(3+6)=81 sum to 210, which
        // leaves 0 after mod 10, matching the ninth digit 0.
        checksum += 7 * (routingNumber[0] + routingNumber[3] + routingNumber[6]);
        checksum += 3 * (routingNumber[1] + routingNumber[4] + routingNumber[7]);
        checksum += 9 * (routingNumber[2] + routingNumber[5]);
        checksum %= 10;
        return routingNumber[8] == checksum;
    }
}
