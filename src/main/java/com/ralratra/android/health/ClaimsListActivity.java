/*
 * Shows the user's health claims in a list and lets them open one or start a new claim. Claims are
 * fetched through PactRequestManager into ClaimsHandler, which replaces the adapter contents. A
 * rejected token sends the user to login, and afterLogin or onLogin reload the list. Bank accounts
 * come from the launch intent, saved state or BankAccountsCallback, and addClaim needs at least
 * one before it moves on to the tutorial or photo capture; the results come back through
 * claimCreated, tutorialShown and bankAdded. ClaimUpdatedReceiver only sets mShouldReloadClaims,
 * and the reload runs once the fragment back stack empties.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.activity.CreateClaimTutorialActivity;
import com.ralratra.android.activity.camera.ClaimsTakePhotosActivity;
import com.ralratra.android.broadcast.abs.BaseBroadcastReceiver;
import com.ralratra.android.broadcast.abs.BaseBroadcastTransmitter;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.BadHealthAuthTokenException;
import com.ralratra.android.exception.HTTPStatusException;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.health.BankAccountModel;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.AddAllAdapter;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.view.claims.ClaimsSummaryRow;

import java.util.ArrayList;
import java.util.List;

public class ClaimsListActivity extends BaseHealthActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ClaimDirectDepositPromptFragment.PromptAcceptedListener {

    protected ListView mClaimsList;
    private ClaimsAdapter adapter;
    /**
     * Set by ClaimUpdatedReceiver and cleared at the start of loadClaims. It is checked when the
     * back stack empties, so a claim changed while the detail fragment was open is fetched again
     * once that fragment closes.
     */
    protected boolean mShouldReloadClaims = false;
    /**
     * Null means not yet known. addClaim treats null and empty alike and asks for a bank account.
     * Filled from the intent extra, saved state, BankAccountsCallback or bankAdded.
     */
    protected ArrayList<BankAccountModel> mBankAccounts;
    /**
     * Non-null only while a claim detail is pushed; it is cleared when the back stack empties and
     * lets onBackPressed give the detail the first chance to handle back.
     */
    private ClaimDetailFragment detailFragment;
    private PreferencesModel preferences = PreferencesModel.getInstance(this);
    /**
     * Registered in onResume and unregistered in onPause, so update broadcasts sent while this
     * activity is paused do not set the reload flag.
     */
    private ClaimUpdatedReceiver claimUpdatedReceiver = new ClaimUpdatedReceiver();

    /**
     * The accounts travel as an intent extra so onCreate can skip loadBankAccounts; passing null
     * makes the activity fetch them itself.
     */
    public static Intent obtainStartIntent(Context context, ArrayList<BankAccountModel> bankAccounts) {
        return ClaimsListActivity_.intent(context).mBankAccounts(bankAccounts).get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is rebuilt on every back stack change. When the stack becomes empty
        // (detail or prompt closed), a pending reload runs and the detail reference is dropped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (mShouldReloadClaims) {
                        loadClaims();
                    }
                    detailFragment = null;
                }
            }
        });
        // Accounts are fetched only when neither the intent nor saved state supplied them.
        if (mBankAccounts == null) {
            loadBankAccounts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        claimUpdatedReceiver.registerWithActivity();
        preferences = PreferencesModel.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        claimUpdatedReceiver.unregisterWithActivity();
    }

    @Override
    public void afterLogin() {
        loadClaims();
    }

    @Override
    public void onBackPressed() {
        // Default back handling applies when a login fragment is showing, when no detail is open,
        // or when the detail returns false; only when the detail returns true is the key press
        // consumed here.
        if (mLoginFragment != null || detailFragment == null || !detailFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Result of the photo flow that addClaim starts. Success reloads the list, and a cancel
     * flagged as a canceled login closes this screen too.
     */
    protected void claimCreated(Intent data, int result) {
        if (result == RESULT_OK) {
            loadClaims();
        } else if (result == RESULT_CANCELED && data != null && data.getBooleanExtra(EXTRA_LOGIN_CANCELED, false)) {
            // if back was pressed on the login screen, finish this activity as well
            finish();
        }
    }

    /**
     * On success the tutorial is recorded and committed before addClaim runs again, so that second
     * pass sees the flag and goes straight to photo capture.
     */
    protected void tutorialShown(int result) {
        if (result == RESULT_OK) {
            preferences.setUserHasSeenTutorial(TutorialType.CREATE_CLAIM);
            preferences.commit();
            addClaim();
        }
    }

    /**
     * Relies on the result Intent carrying the created account. The account is appended, with the
     * list created if it was null, and addClaim is re-entered, where the bank account check now
     * passes.
     */
    protected void bankAdded(Intent data, int resultCode) {
        if (resultCode == RESULT_OK) {
            BankAccountModel createdAccount = data.getParcelableExtra(AddBankAccountActivity.EXTRA_CREATED_ACCOUNT);
            if (mBankAccounts == null) {
                mBankAccounts = new ArrayList<>();
            }
            mBankAccounts.add(createdAccount);
            addClaim();
        }
    }

    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mClaimsList);
    }

    /**
     * Starts with an empty adapter and then requests claims, so the list fills when ClaimsHandler
     * runs. Header and footer are added before setAdapter, which older Android versions require.
     */
    protected void setUpList() {
        adapter = new ClaimsAdapter(this, new ArrayList<ClaimModel>());
        TextView headerTV = (TextView) getLayoutInflater().inflate(2130903235, mClaimsList, false);
        headerTV.setText(2131100667);
        // Passing false for isSelectable keeps taps on the header from reaching onItemClick.
        mClaimsList.addHeaderView(headerTV, null, false);
        ImageView addClaimFooter = new ImageView(this);
        AbsListView.LayoutParams ivLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        int footerPadding = getResources().getDimensionPixelOffset(2131230871);
        addClaimFooter.setLayoutParams(ivLayoutParams);
        addClaimFooter.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
        addClaimFooter.setImageResource(2130837833);
        addClaimFooter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The footer image is the in-list "add" control; onClick ignores which view was tapped and
        // always calls addClaim.
        addClaimFooter.setOnClickListener(this);
        mClaimsList.addFooterView(addClaimFooter);
        mClaimsList.setHeaderDividersEnabled(false);
        mClaimsList.setFooterDividersEnabled(false);
        mClaimsList.setAdapter(adapter);
        mClaimsList.setOnItemClickListener(this);
        loadClaims();
    }

    protected void addClaim() {
        // This method needs to work in two phases:
        // 0. Verify that the user has a bank account created. If not, prompt them to create one and return here. On return, continue with step 1.
        // 1. Verify that the user has seen the claim create tutorial. If not, show them the tutorial and return here.
        if (mBankAccounts == null || mBankAccounts.isEmpty()) {
            // Accepting the prompt calls back into promptAccepted; the back stack listener in
            // onCreate runs when it is popped.
            ClaimDirectDepositPromptFragment.newInstance(this)
                    .pushToBackStack(getSupportFragmentManager(),
                            FragmentHelper.FragmentBranch.HEALTH, ClaimDirectDepositPromptFragment.TAG,
                            2130968595,
                            2130968592);
            return;
        }
        // The seen tutorials form a bit mask, so the AND is non-zero only when the create-claim
        // bit is set. Request code 411 returns to claimCreated and 8 returns to tutorialShown.
        if ((preferences.getUserAppTutorialsSeen() & TutorialType.CREATE_CLAIM.getTypeValue()) != 0) {
            startActivityForResult(ClaimsTakePhotosActivity.obtainStartIntent(this), 411);
        } else {
            startActivityForResult(CreateClaimTutorialActivity.obtainStartIntent(this, true), 8);
        }
    }

    protected void refresh() {
        loadClaims();
    }

    @Override
    public void promptAccepted(ClaimDirectDepositPromptFragment f) {
        f.popFromBackStack(getSupportFragmentManager());
        startActivityForResult(AddBankAccountActivity.startIntent(this), 3);
    }

    /**
     * A missing health token is ignored here; mBankAccounts stays null and addClaim will ask for
     * an account later.
     */
    private void loadBankAccounts() {
        PactRequestManager backend = new PactRequestManager(this);
        try {
            backend.getBankAccounts(false, new BankAccountsCallback());
        } catch (BadHealthAuthTokenException badHealthAuthTokenException) {
            // user doesn't need any bank accounts for this method, just leave them null
        }
    }

    /**
     * The flag is cleared first so a pending reload counts as done; broadcasts that arrive
     * afterwards set it again. Without a health token the user is sent to login, and onLogin or
     * afterLogin call this method again.
     */
    private void loadClaims() {
        mShouldReloadClaims = false;
        PactRequestManager backend = new PactRequestManager(this);
        try {
            backend.getClaims(new ClaimsHandler());
        } catch (BadHealthAuthTokenException e) {
            doLogin();
        }
    }

    @Override
    public void onLogin(HealthLoginFragment hlf) {
        hlf.popFromBackStack(getSupportFragmentManager());
        loadClaims();
    }

    @Override
    public void onClick(View view) {
        addClaim();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position counts the header row, so the item is read through the ListView rather than
        // the adapter; for example, tapping position 1 yields the adapter's first claim.
        detailFragment = ClaimDetailFragment.newInstance((ClaimModel) mClaimsList.getItemAtPosition(i));
        detailFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.CLAIMS, "com.ralratra.android.health.ClaimDetailFragment");
    }

    private class BankAccountsCallback extends PactCallback<PactResponse.BankAccountList> {
        /**
         * A valid response replaces mBankAccounts. A rejected token clears the stored health
         * token, and HTTP errors leave the accounts as they were, with no alert.
         */
        public void handleBankAccounts(String url, PactResponse.BankAccountList response, AjaxStatus status) {
            super.callback(url, response, status);
            PactResponseValidator validator = new PactResponseValidator(ClaimsListActivity.this);
            try {
                if (validator.validate(response, status)) {
                    mBankAccounts = response.getAccounts();
                }
            } catch (BadAuthTokenException e) {
                // the auth token is no longer valid, clear it
                PreferencesModel prefs = PreferencesModel.getInstance(ClaimsListActivity.this);
                prefs.clearHealthToken();
                prefs.commit();
            } catch (HTTPStatusException e) {
                // no alert is shown for bank account errors
            }
        }

        @Override
        public void callback(String url, PactResponse.BankAccountList response, AjaxStatus status) {
            handleBankAccounts(url, response, status);
        }
    }

    /**
     * Each row is a ClaimsSummaryRow; a recycled row is reused and refilled with the claim at that
     * position.
     */
    protected class ClaimsAdapter extends AddAllAdapter<ClaimModel> {

        public ClaimsAdapter(Context context, List<ClaimModel> objects) {
            super(context, 2130903091, 2131296661, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every row this adapter hands out is a ClaimsSummaryRow.
            ClaimsSummaryRow row = (ClaimsSummaryRow) convertView;
            if (row == null) {
                row = ClaimsSummaryRow.build(ClaimsListActivity.this);
            }
            row.buildWithClaim(getItem(position));
            return row;
        }
    }

    protected class ClaimsHandler extends PactCallback<PactResponse.Claims> {
        @Override
        public void callback(String url, PactResponse.Claims response, AjaxStatus status) {
            // validateWithAlert shows the error to the user. On success the adapter is cleared
            // before addAll, so a reload replaces the claims instead of appending. A rejected
            // token leads to login, which reloads afterwards.
            super.callback(url, response, status);
            PactResponseValidator validator = new PactResponseValidator(ClaimsListActivity.this);
            try {
                if (validator.validateWithAlert(response, status)) {
                    adapter.clear();
                    adapter.addAll(response.getClaims());
                    adapter.notifyDataSetChanged();
                }
            } catch (BadAuthTokenException exception) {
                doLogin();
            }
        }
    }

    /**
     * BroadcastReceiver subclass for receiving messages that a claim has been modified.
     */
    public class ClaimUpdatedReceiver extends BaseBroadcastReceiver {

        public ClaimUpdatedReceiver() {
            super(ClaimsListActivity.this);
        }

        @Override
        protected String getBroadcastAction() {
            // Must match the action string that ClaimUpdatedTransmitter sends, or updates are
            // never received.
            return "com.ralratra.android.broadcast.abs.BroadcastRelay.ClaimUpdated";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks the list as stale; the fetch waits until the back stack empties.
            mShouldReloadClaims = true;
        }
    }

    /**
     * Class for sending messages that a claim has been modified.
     * <p/>
     * To receive messages, use {@link ClaimUpdatedReceiver}
     */
    public static class ClaimUpdatedTransmitter extends BaseBroadcastTransmitter {

        public ClaimUpdatedTransmitter(Context context) {
            // Uses the same action string that ClaimUpdatedReceiver listens for.
            super(context, "com.ralratra.android.broadcast.abs.BroadcastRelay.ClaimUpdated");
        }

        @Override
        public void sendBroadcast() {
            super.sendBroadcast();
        }
    }
}
