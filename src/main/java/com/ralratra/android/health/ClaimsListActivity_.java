/*
 * Launches in place of ClaimsListActivity and wires its fields and views. Before the base onCreate
 * it reads mBankAccounts from intent extras and then from saved state. Every setContentView call
 * binds mClaimsList and runs setUpList and markAppSeeViews. It also supplies the options menu,
 * sends its two items to addClaim and refresh, saves three fields across recreation, and routes
 * activity results by request code to the base class handlers. IntentBuilder_ builds the start
 * intent that obtainStartIntent returns.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.model.health.BankAccountModel;

import java.util.ArrayList;

public final class ClaimsListActivity_
    extends ClaimsListActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate matters because the base onCreate checks mBankAccounts
        // for null. Saved state is applied after the extras, so its values win.
        restoreInstance(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(2130903089);
    }

    private void restoreInstance(Bundle savedInstanceState) {
        injectExtras_();
        restoreState(savedInstanceState);
    }

    /**
     * mClaimsList must be assigned before setUpList, which adds the header and footer to it.
     */
    private void afterSetContentView_() {
        mClaimsList = ((ListView) findViewById(2131296653));
        setUpList();
        markAppSeeViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK versions below 5 is back passed to onBackPressed here.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Unchecked cast; a wrong type fails as a ClassCastException at the assignment, which
     * injectExtras_ catches.
     */
    private <T> T cast(Object object) {
        return ((T) object);
    }

    /**
     * When there are no extras, or the key is absent, the field keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mBankAccounts")) {
                try {
                    mBankAccounts = cast(extras_.get("mBankAccounts"));
                } catch (ClassCastException e) {
                    Log.e("ClaimsListActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131689472, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance to handle the item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case 2131296968:
                addClaim();
                return true;
            case 2131296967:
                refresh();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mShouldReloadClaims", mShouldReloadClaims);
        // Saved under the same keys that restoreState reads.
        savedInstanceState.putSerializable("mBankAccounts", mBankAccounts);
        savedInstanceState.putInt("mLoginFragmentCount", mLoginFragmentCount);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mShouldReloadClaims = savedInstanceState.getBoolean("mShouldReloadClaims");
            // getSerializable returns null for an absent key, which makes the base onCreate fetch
            // the accounts.
            mBankAccounts = ((ArrayList<BankAccountModel> ) savedInstanceState.getSerializable("mBankAccounts"));
            mLoginFragmentCount = savedInstanceState.getInt("mLoginFragmentCount");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match those the base class starts with: 8 for the tutorial, 411 for the photo
        // flow and 3 for adding a bank account. Other codes are ignored.
        switch (requestCode) {
            case 8:
                {
                    tutorialShown(resultCode);
                    break;
                }
            case 411:
                {
                    claimCreated(data, resultCode);
                    break;
                }
            case 3:
                {
                    bankAdded(data, resultCode);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Each builder wraps one Intent aimed at ClaimsListActivity_; get returns that same instance,
     * not a copy.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, ClaimsListActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Written under the key that injectExtras_ reads.
         */
        public ClaimsListActivity_.IntentBuilder_ mBankAccounts(ArrayList<BankAccountModel> mBankAccounts) {
            intent.putExtra("mBankAccounts", mBankAccounts);
            return this;
        }

    }

}
