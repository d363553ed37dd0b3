/*
 * Concrete class the list screen is launched with. It sets the layout, binds the list, builds the
 * options menu, persists login state and routes activity results. Any setContentView overload runs
 * initViews, which binds mBankAccountList, marks it sensitive and calls loadBanks, so the first
 * fetch starts inside onCreate. mLoginFragmentCount is saved under a string key and read back
 * before super.onCreate.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class BankAccountListActivity_
    extends BankAccountListActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mLoginFragmentCount holds the saved value from the start.
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_list);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        restoreLoginFragmentCount(savedInstanceState);
    }

    /**
     * The order matters: the list must be bound before markAppSeeViews and loadBanks use it.
     */
    private void initViews() {
        mBankAccountList = ((ListView) findViewById(R.id.list));
        markAppSeeViews();
        loadBanks();
    }

    /**
     * All three overloads call initViews once the content is in place.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed dispatch arrived in API level 5. On older SDKs the first back press, with
        // repeat count 0, is routed to it by hand so BaseHealthActivity's login-cancel logic still
        // applies.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // BaseHealthActivity.onPrepareOptionsMenu looks up header_refresh and header_add in the
        // inflated menu and toggles their visibility.
        getMenuInflater().inflate(R.menu.menu_bank_accounts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance to handle the item. Only unhandled ids reach the
        // switch, and unknown ids return false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.header_refresh:
                refreshAccounts();
                return true;
            case R.id.header_add:
                addBankAccount();
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This key must match the one restoreLoginFragmentCount reads.
        savedInstanceState.putInt("mLoginFragmentCount", mLoginFragmentCount);
    }

    private void restoreLoginFragmentCount(Bundle savedInstanceState) {
        // On a fresh start the bundle is null and the field keeps its default of 0.
        if (savedInstanceState!= null) {
            mLoginFragmentCount = savedInstanceState.getInt("mLoginFragmentCount");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The literal 1 is RC_ADD, used by addBankAccount.
            case  1 :
                bankAdded(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Wraps an explicit Intent for BankAccountListActivity_. get returns the same Intent instance
     * on every call.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, BankAccountListActivity_.class);
        }

        public Intent get() {
            return intent;
        }

    }

}
