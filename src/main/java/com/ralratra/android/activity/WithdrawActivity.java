/*
 * Drives a rewards withdrawal screen. It works out the withdrawable balance from the user model,
 * fetches the user's linked payout account from the server, and redraws the status text, action
 * button and account rows for three states: no account, verified account or unverified account.
 * The action button either starts a PayPal OAuth flow in the browser or, for a verified account,
 * validates the typed amount and submits the withdrawal. Network replies arrive through the inner
 * callback classes, which update mCurrentAccount and mIsLoading before calling setStatusViews. The
 * OAuth redirect comes back through onNewIntent, where the saved random state must match before
 * the code is sent to the server.
 */
package com.ralratra.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVExceptions;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.R;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.constants.OAuthConstants;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.RewardAccountModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.WithdrawAccountModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.view.ProgressButton;
import com.ralratra.android.view.WithdrawRewardAccountRow;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@DroidValidate
public class WithdrawActivity extends BasePactActivity {
    /**
     * The linked payout account. Null means none is linked, and every branch of setStatusViews and
     * the adapter's row count depends on it.
     */
    protected WithdrawAccountModel mCurrentAccount = null;
    /**
     * True while a request is in flight; setStatusViews reads it to pick the connecting texts and
     * progress spinners.
     */
    protected boolean mIsLoading = false;
    /**
     * First reward account flagged withdrawable; a successful withdrawal deducts the amount from
     * it.
     */
    protected RewardAccountModel mAvailableRewardsAccount;
    /**
     * Amount the user intends to withdraw. It starts at the full available balance and follows the
     * amount field as the user types.
     */
    protected BigDecimal mWithdrawAmount;
    protected BigDecimal mAvailableRewards;
    /**
     * Random OAuth state sent with the authorization request and compared against the redirect;
     * null when no authorization is pending.
     */
    protected String mAuthState;

    protected ProgressButton mActionButton;
    protected TextView mWithdrawExplanation;
    protected View mComboWrapper;
    protected ProgressBar mProgress;
    protected View mAccountWrapper;
    protected LinearLayout mAccountsList;
    protected ProgressButton mRecheckButton;
    protected TextView mStatusText;

    private UserModel userModel;
    private AccountsAdapter accountsAdapter;
    private EditText amountEditText;

    /**
     * Launches the subclass, which binds the layout and views before setUpWithdraw runs.
     */
    public static Intent obtainStartIntent(Context context) {
        return new Intent(context, WithdrawActivity_.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user model is read here, before the subclass calls setContentView, so setUpWithdraw
        // can use it once views are bound.
        userModel = getUserModel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("account balance", String.valueOf(userModel.getAmountEarned().doubleValue()));
        // Reports the current earned balance as an analytics event parameter.
        AdjustIo.trackEvent("z0ajuz", params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying a data URI is treated as the OAuth redirect; other new intents
        // are ignored.
        Uri uri = intent.getData();
        if (uri != null) {
            handleAuthCallback(uri);
        }
    }

    /**
     * Called once the views are bound. Picks the first withdrawable reward account, builds the row
     * adapter and seeds the withdrawal amount with the whole available balance. Only when that
     * balance reaches WITHDRAWAL_MINIMUM does it fetch linked accounts; otherwise it hides the
     * controls and shows the minimum in US currency, so a minimum of 10 would appear as "$10.00".
     */
    protected void setUpWithdraw() {
        List<RewardAccountModel> accounts = userModel.getRewardAccounts();
        for (RewardAccountModel reward : accounts) {
            if (reward.isWithdrawable()) {
                mAvailableRewardsAccount = reward;
                break;
            }
        }
        accountsAdapter = new AccountsAdapter(this, accounts);
        mAvailableRewards = userModel.getAvailableRewards();
        mWithdrawAmount = mAvailableRewards;
        String minString = NumberFormat.getCurrencyInstance(Locale.US).format(AppConstants.WITHDRAWAL_MINIMUM.doubleValue());
        // compareTo >= 0 lets a balance exactly equal to the minimum through.
        if (mAvailableRewards.compareTo(AppConstants.WITHDRAWAL_MINIMUM) >= 0) {
            loadAccount();
        } else {
            mComboWrapper.setVisibility(View.GONE);
            mActionButton.setVisibility(View.GONE);
            mStatusText.setText(getString(R.string.withdraw_error_insufficient_funds, minString));
            mStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_notice_info, 0, 0, 0);
        }
        // Rows are drawn even without a fetched account; with mCurrentAccount null the adapter
        // yields only the reward rows.
        populateAccountList();
    }

    /**
     * Hides the account section behind the spinner until AccountsCallback calls setStatusViews.
     */
    protected void loadAccount() {
        mAccountWrapper.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        loadWithdrawAccounts();
    }

    /**
     * Redraws the screen from mCurrentAccount and mIsLoading; every callback and user action ends
     * here. With no account the action button offers linking, with a verified account it submits
     * the withdrawal, and with an unverified account it is hidden and the recheck controls show.
     * mIsLoading only swaps texts and spinners within each case.
     */
    protected void setStatusViews() {
        mAccountWrapper.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        int actionVisibility, buttonVisibility, buttonTextRes, recheckVisibility;
        int statusTextRes, statusIcon, buttonIcon, primaryColor;

        if (mCurrentAccount == null) {
            // No account

            // Networking progress
            if (mIsLoading) {
                // buttonVisibility drives only the spinner inside the action button, not the
                // button itself, which actionVisibility controls.
                buttonVisibility = View.VISIBLE;
                buttonTextRes = R.string.paypal_signup_connecting;
            } else {
                buttonVisibility = View.GONE;
                buttonTextRes = R.string.paypal_signup_action;
            }

            actionVisibility = View.VISIBLE;
            recheckVisibility = View.GONE;
            statusTextRes = R.string.paypal_status_needs_account;
            primaryColor = 2131624011;
            buttonIcon = R.drawable.icn_withdraw_account_paypal;
            statusIcon = R.drawable.icn_notice_add;
        } else if (mCurrentAccount.isVerified()) {
            // Account present and verified

            // Networking progress
            if (mIsLoading) {
                buttonVisibility = View.VISIBLE;
                buttonTextRes = R.string.paypal_change_connecting;
            } else {
                buttonVisibility = View.GONE;
                buttonTextRes = R.string.paypal_change_action;
            }

            actionVisibility = View.VISIBLE;
            recheckVisibility = View.GONE;
            statusTextRes = R.string.paypal_status_verified;
            primaryColor = R.color.withdraw_paypal_primary;
            buttonIcon = 0;
            statusIcon = 2130837726;
        } else {
            // present but unverified

            // Networking progress
            if (mIsLoading) {
                // The recheck button's own spinner and text are set directly here, because the
                // shared code below only handles the action button.
                actionVisibility = View.GONE;
                recheckVisibility = View.VISIBLE;
                buttonVisibility = View.GONE;
                buttonTextRes = 0;
                buttonIcon = 0;
                mRecheckButton.setProgressVisibility(View.VISIBLE);
                mRecheckButton.setText(R.string.paypal_rechecking_for_funds);
            } else {
                actionVisibility = View.GONE;
                recheckVisibility = View.VISIBLE;
                buttonVisibility = View.GONE;
                buttonTextRes = 0;
                buttonIcon = 0;
                mRecheckButton.setProgressVisibility(View.GONE);
                mRecheckButton.setText(R.string.paypal_recheck_for_funds);
            }

            primaryColor = R.color.withdraw_paypal_primary;
            statusIcon = R.drawable.icn_notice_info;
            statusTextRes = R.string.paypal_status_unverified;
        }

        mActionButton.setVisibility(actionVisibility);

        // A text of 0 is skipped, leaving the previous label; only the unverified case chooses 0,
        // and there the action button is hidden.
        if (buttonTextRes != 0) {
            mActionButton.setText(buttonTextRes);
        }

        mActionButton.setImage(buttonIcon);
        mActionButton.setBackgroundColor(getResources().getColor(primaryColor));
        mActionButton.setProgressVisibility(buttonVisibility);

        // The combo wrapper follows recheckVisibility, so it shows only for an unverified account.
        mComboWrapper.setVisibility(recheckVisibility);

        mStatusText.setText(statusTextRes);
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(statusIcon, 0, 0, 0);

        // Row count and row types depend on mCurrentAccount, so the rows are rebuilt on every
        // redraw.
        populateAccountList();
    }

    /**
     * Rebuilds the list by hand: each adapter row is added to the LinearLayout and followed by a
     * one-pixel divider. Passing a null convertView means every row is built fresh, so the amount
     * row is recreated and amountEditText is reassigned on each call.
     */
    private void populateAccountList() {
        LayoutInflater inflater = getLayoutInflater();
        mAccountsList.removeAllViews();

        for (int i = 0; i < accountsAdapter.getCount(); i++) {
            View accountRow = accountsAdapter.getView(i, null, null);
            mAccountsList.addView(accountRow);

            View v = inflater.inflate(R.layout.layout_vertical_divider,
                    mAccountsList, false);
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            v.setBackgroundColor(getResources().getColor(R.color.pact_divider_background));
            mAccountsList.addView(v);
        }
    }

    /**
     * Action button handler: a verified account submits the withdrawal, while no account or an
     * unverified one starts PayPal authorization.
     */
    protected void PayPalSelected() {
        if ((mCurrentAccount != null) && mCurrentAccount.isVerified()) {
            submitWithdrawal();
        } else {
            startPayPalAuthorization();
        }
    }

    /**
     * Opens the verification info page in an external viewer.
     */
    protected void verifySelected() {
        Intent i = new Intent(Intent.ACTION_VIEW, OAuthConstants.PayPal.VERIFY_INFO_URL);
        startActivity(i);
        AdjustIo.trackEvent("691qgt");
    }

    /**
     * The refresh is sent and the screen redrawn at once, so the rechecking spinner appears;
     * SingleAccountCallback redraws again when the reply arrives.
     */
    protected void recheckSelected() {
        refreshWithdrawAccount();
        setStatusViews();

        AdjustIo.trackEvent("4r3ulk");
    }

    /**
     * The loading flag is set before the request, and AccountsCallback clears it. A bad auth token
     * ends in the fatal error dialog instead.
     */
    private void loadWithdrawAccounts() {
        mIsLoading = true;
        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.getWithdrawAccounts(new AccountsCallback());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    private void refreshWithdrawAccount() {
        mIsLoading = true;
        PactRequestManager manager = new PactRequestManager(this);
        try {
            // false marks this reply as not coming from the authorization redirect, so no auth
            // analytics event is sent.
            manager.refreshWithdrawAccount(mCurrentAccount, new SingleAccountCallback(false));
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }


    /**
     * Builds an authorization-code request URL and opens it in the browser. Loading is shown
     * before leaving the screen, and the result comes back through onNewIntent.
     */
    private void startPayPalAuthorization() {
        mIsLoading = true;
        setStatusViews();

        // 130 random bits written in base 32, which is at most 26 characters. It is kept in
        // mAuthState and saved with the instance state, so it survives recreation of the activity.
        mAuthState = new BigInteger(130, new SecureRandom()).toString(32);

        // Values are inserted as they are, without encoding; the scope string already uses +
        // between scopes.
        String PAY_PAL_QUERY_FORMAT = "%s?client_id=%s&response_type=%s&redirect_uri=%s&scope=%s&state=%s";
        String urlString = String.format(
                PAY_PAL_QUERY_FORMAT,
                OAuthConstants.PayPal.AUTH_URL,
                OAuthConstants.PayPal.CLIENT_ID,
                "code",
                OAuthConstants.PayPal.CALLBACK_URI,
                "openid+profile+email+https://uri.paypal.com/services/paypalattributes",
                mAuthState);
        Uri uri = Uri.parse(urlString);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the launched browser page out of the history once it is left, and
        // SINGLE_TOP reuses an instance already on top.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_FROM_BACKGROUND;
        intent.setFlags(flags);
        startActivity(intent);
    }

    /**
     * Handles the redirect. The pending state is cleared before comparing, so one authorization
     * can be accepted only once; a missing or mismatched state just clears loading and redraws
     * without contacting the server. On a match the code is sent, and SingleAccountCallback(true)
     * stores the returned account.
     */
    private void handleAuthCallback(Uri uri) {
        String state = uri.getQueryParameter("state");
        String expectedState = mAuthState;
        mAuthState = null;
        if (expectedState == null || !expectedState.equals(state)) {
            mIsLoading = false;
            setStatusViews();
            return;
        }

        mIsLoading = true;

        String code = uri.getQueryParameter("code");

        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.authorizePayPalWithdrawAccount(code, new SingleAccountCallback(true));
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    private void submitWithdrawal() {
        // Annotation-driven validation of this activity runs first; its failures are shown and
        // stop the submission before the amount checks.
        DVProcessor processor = new DVProcessor();
        List<Exception> exceptions = processor.validate(this);
        if (!exceptions.isEmpty()) {
            processor.getValidationAlert(this, exceptions).show();
            return;
        }

        // Only the first failing amount check adds an error: empty or zero amount, balance below
        // the minimum, amount above the balance, then amount below the minimum. With a minimum of
        // 10 and a balance of 25, typing 30 fails as too much, 5 fails as too little and 12
        // passes.
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
        // The zero test also catches the zero the text watcher stores for empty or unparsable
        // text.
        if (mWithdrawAmount == null || mWithdrawAmount.floatValue() == 0) {
            exceptions.add(new DVExceptions.TextViewValidationException(amountEditText,
                    R.string.droidvalidate_error_textview_cannot_be_empty));
        } else if (mAvailableRewards.compareTo(AppConstants.WITHDRAWAL_MINIMUM) < 0) {
            exceptions.add(new Exception(getString(
                    R.string.withdraw_error_insufficient_funds_publish,
                    nf.format(AppConstants.WITHDRAWAL_MINIMUM.doubleValue()),
                    nf.format(userModel.getAmountEarned().doubleValue()))));
        } else if (mAvailableRewards.compareTo(mWithdrawAmount) < 0) {
            exceptions.add(new Exception(getString(R.string.withdraw_error_too_much)));
        } else if (mWithdrawAmount.compareTo(AppConstants.WITHDRAWAL_MINIMUM) < 0) {
            exceptions.add(new Exception(getString(R.string.withdraw_error_too_little,
                    nf.format(AppConstants.WITHDRAWAL_MINIMUM.doubleValue()))));
        }

        if (!exceptions.isEmpty()) {
            processor.getValidationAlert(this, exceptions).show();
            return;
        }

        // OK, passed
        mIsLoading = true;
        // Redrawn before sending so the action button shows its spinner; WithdrawHandler clears
        // the flag again on failure.
        setStatusViews();

        PactRequestManager manager = new PactRequestManager(this);
        try {
            manager.makeWithdrawal(mCurrentAccount, mWithdrawAmount, new WithdrawHandler());
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    /**
     * On the keyboard's Done action it drops focus, hides the keyboard and rebuilds the rows.
     * Other actions return false so default handling continues.
     */
    private TextView.OnEditorActionListener accountEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();

                hideKeyboard(amountEditText);
                // Rebuilding binds a new amount row from mWithdrawAmount, so it shows the value
                // the watcher parsed.
                populateAccountList();

                handled = true;
            }
            return handled;
        }
    };

    /**
     * Keeps mWithdrawAmount in step with the amount field; only afterTextChanged does any work.
     */
    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text becomes zero, which submitWithdrawal then reports as an empty field.
            if (TextUtils.isEmpty(s)) {
                mWithdrawAmount = new BigDecimal(0);
                return;
            }

            // A default DecimalFormat uses the device locale and parses the longest valid leading
            // number. In a US locale "12.5" gives 12.5 and "12abc" gives 12, while text with no
            // leading number throws and is stored as zero.
            DecimalFormat format = new DecimalFormat();
            // Makes parse return a BigDecimal, so the cast below holds and no precision is lost
            // through double.
            format.setParseBigDecimal(true);

            try {
                mWithdrawAmount = (BigDecimal) format.parse(s.toString());
            } catch (ParseException e) {
                mWithdrawAmount = new BigDecimal(0);
            }
        }
    };

    /**
     * Supplies the row views for populateAccountList. Positions 0 to n-1 are reward accounts (type
     * 1); a verified account adds the amount entry row at n (type 2) and the PayPal email row at
     * n+1 (type 3); an unverified account adds only the email row at n. Two reward accounts and a
     * verified account give a count of 4 with types 1, 1, 2, 3.
     */
    private class AccountsAdapter extends ArrayAdapter {
        private List<RewardAccountModel> rewardAccounts;

        public AccountsAdapter(Context context, List<RewardAccountModel> accounts) {
            // The list is kept in a field instead of being passed to the superclass, so counts and
            // items come from the overrides below.
            super(context, R.layout.linear_withdraw_reward_account_row);
            rewardAccounts = accounts;
        }

        @Override
        public int getViewTypeCount() {
            if (mCurrentAccount == null) {
                return 1;
            } else if (mCurrentAccount.isVerified()) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < rewardAccounts.size()) {
                return 1;
            } else if ((position == rewardAccounts.size()) && mCurrentAccount.isVerified()) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getCount() {
            if (mCurrentAccount == null) {
                return rewardAccounts.size();
            } else if (mCurrentAccount.isVerified()) {
                return rewardAccounts.size() + 2;
            } else {
                return rewardAccounts.size() + 1;
            }
        }

        /**
         * Returns null for the amount and email rows, which have no reward account.
         */
        public RewardAccountModel getAccountAt(int position) {
            if (position < rewardAccounts.size()) {
                return rewardAccounts.get(position);
            } else {
                return null;
            }
        }

        @Override
        public Object getItem(int position) {
            return getAccountAt(position);
        }

        @Override
        public long getItemId(int position) {
            RewardAccountModel account = getAccountAt(position);
            // Rows without a reward account report id 0.
            return (account == null) ? 0 : account.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WithdrawRewardAccountRow view;
            // populateAccountList always passes null, so a new row is built on each call.
            if (convertView == null) {
                view = WithdrawRewardAccountRow.build(WithdrawActivity.this);
            } else {
                view = (WithdrawRewardAccountRow) convertView;
            }
            final int type = getItemViewType(position);
            switch (type) {
                case 1:
                    // Normal account
                    view.bind(getAccountAt(position));
                    break;
                case 2:
                    // The text edit row
                    view.bind(getString(R.string.withdraw_total_available), null,
                            mWithdrawAmount, 2131624023, true);
                    // amountEditText is set to the field of the most recently built amount row.
                    // The Done handler hides the keyboard through it, and submitWithdrawal
                    // attaches its empty-field error to it.
                    amountEditText = (EditText) view.getActiveRightView();
                    amountEditText.setContentDescription(getString(R.string.content_description_withdraw_amount));
                    amountEditText.setOnEditorActionListener(accountEditorActionListener);
                    amountEditText.addTextChangedListener(amountTextWatcher);
                    break;
                case 3:
                    // PayPal email row
                    String address = mCurrentAccount.getPayPalEmail();
                    view.bind(getString(R.string.withdraw_paypal), null, address,
                            2131624015);
                    break;
            }
            return view;
        }
    }


    /**
     * Handles the withdrawal reply. A failed validation clears loading and redraws so the user can
     * try again. On success the amount is deducted locally, the user model is saved, a change
     * broadcast is sent and a confirmation is shown.
     */
    protected class WithdrawHandler extends PactCallback<PactResponse> {

        @Override
        public void callback(String url, PactResponse object, AjaxStatus status) {
            super.callback(url, object, status);
            PactResponseValidator validator = new PactResponseValidator(WithdrawActivity.this);
            if (!validator.validateSafely(object, status)) {
                mIsLoading = false;
                setStatusViews();
                return;
            }

            // Update the data model
            mAvailableRewardsAccount.deduct(mWithdrawAmount);
            // Saves userModel through the shared data manager after the local deduction.
            Pact.dataManager.setUserModel(userModel, true);

            // Notify user about withdrawal
            new ChangePactBroadcastReceiver.Transmitter(WithdrawActivity.this).sendBroadcast();
            AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.withdraw_submitted);
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog dialog = builder.show();
            // Set after show(). Any dismissal of the dialog, including the OK button, finishes the
            // screen with RESULT_OK.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

            Map<String, String> params = new HashMap<String, String>();
            // Reports the withdrawn amount as an analytics event parameter.
            params.put("withdraw amount", String.valueOf(mWithdrawAmount.doubleValue()));
            AdjustIo.trackEvent("chggg7", params);
        }
    }

    /**
     * Handles single-account replies from a recheck or from the authorization exchange. Loading is
     * cleared before validating, and the screen is redrawn either way; on failure mCurrentAccount
     * keeps its previous value.
     */
    private class SingleAccountCallback extends PactCallback {
        private boolean fromAuthCallback;

        public SingleAccountCallback(boolean fromAuth) {
            fromAuthCallback = fromAuth;
        }

        public void onAccountReceived(String url, PactResponse.WithdrawAccount object,
                                      AjaxStatus status) {
            mIsLoading = false;

            super.callback(url, object, status);
            PactResponseValidator validator = new PactResponseValidator(WithdrawActivity.this);
            if (validator.validateSafely(object, status)) {
                mCurrentAccount = object.getAccount();
                // Only replies to the authorization redirect send this analytics event.
                if (fromAuthCallback) {
                    // we came back from PayPal auth
                    AdjustIo.trackEvent("syr66n");
                }
            }

            setStatusViews();
        }

        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            // Casts the untyped reply and forwards it to onAccountReceived.
            onAccountReceived(url, (PactResponse.WithdrawAccount) object, status);
        }
    }

    /**
     * Handles the initial account list. On success it stores the first returned account, or null
     * when there are none, and redraws. On failure it ends the screen with RESULT_CANCELED.
     */
    private class AccountsCallback extends PactCallback {
        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            onAccountsReceived(url, (PactResponse.WithdrawAccounts) object, status);
        }

        public void onAccountsReceived(String url, PactResponse.WithdrawAccounts object,
                                       AjaxStatus status) {
            super.callback(url, object, status);
            mIsLoading = false;

            PactResponseValidator validator = new PactResponseValidator(WithdrawActivity.this);
            if (validator.validateSafelyWithToastError(object, status)) {
                ArrayList<WithdrawAccountModel> accounts = object.getAccounts();
                // A null or empty list leaves the no-account state, where the action button offers
                // linking.
                if (accounts == null || accounts.isEmpty()) {
                    mCurrentAccount = null;
                } else {
                    // only the first is taken
                    mCurrentAccount = accounts.get(0);
                }

                setStatusViews();
            } else {
                // Fail and quit
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
