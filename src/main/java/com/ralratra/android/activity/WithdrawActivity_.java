/*
 * Concrete activity started by obtainStartIntent. It binds the layout's views to
 * WithdrawActivity's fields, wires three click handlers, and saves and restores the screen state
 * in a Bundle. In onCreate the saved fields are restored first, then the parent reads the user
 * model, and then setContentView binds the views and runs setUpWithdraw. Because mAuthState is
 * restored, a redirect that arrives after the activity is recreated can still match.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsalio.droidvalidate.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.model.RewardAccountModel;
import com.ralratra.android.model.WithdrawAccountModel;
import com.ralratra.android.view.ProgressButton;

import java.math.BigDecimal;

public final class WithdrawActivity_
    extends WithdrawActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate and setContentView means the fields are already set when
        // setUpWithdraw runs during view binding.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
    }

    private void restoreState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Runs after every form of setContentView. A click binding is skipped when the layout lacks
     * that view id. setUpWithdraw comes last because it writes to the bound views.
     */
    private void afterSetContentView() {
        mActionButton = ((ProgressButton) findViewById(R.id.action_button));
        mWithdrawExplanation = ((TextView) findViewById(R.id.withdraw_explanation));
        mComboWrapper = ((View) findViewById(R.id.combo_wrapper));
        mProgress = ((ProgressBar) findViewById(R.id.progress));
        mAccountWrapper = ((View) findViewById(R.id.account_wrapper_view));
        mAccountsList = ((LinearLayout) findViewById(R.id.account_rows));
        mRecheckButton = ((ProgressButton) findViewById(R.id.recheck_account_button));
        mStatusText = ((TextView) findViewById(R.id.withdraw_status));
        {
            View view = findViewById(R.id.action_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PayPalSelected();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.help_account_action);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        verifySelected();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.recheck_account_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        recheckSelected();
                    }
                });
            }
        }
        setUpWithdraw();
    }

    /**
     * All three overloads go through afterSetContentView, so binding happens whichever form is
     * used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 only the first back key press is routed to onBackPressed and repeats
        // are ignored. The key still goes to the superclass afterwards.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the six fields under their own names. restoreInstanceState reads them back with the
     * same keys, so the two lists must change together.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentAccount", mCurrentAccount);
        outState.putBoolean("mIsLoading", mIsLoading);
        outState.putParcelable("mAvailableRewardsAccount", mAvailableRewardsAccount);
        outState.putSerializable("mWithdrawAmount", mWithdrawAmount);
        outState.putSerializable("mAvailableRewards", mAvailableRewards);
        outState.putString("mAuthState", mAuthState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the field defaults stay.
        if (savedInstanceState!= null) {
            mCurrentAccount = (WithdrawAccountModel) savedInstanceState.getParcelable("mCurrentAccount");
            mIsLoading = savedInstanceState.getBoolean("mIsLoading");
            mAvailableRewardsAccount = (RewardAccountModel) savedInstanceState.getParcelable("mAvailableRewardsAccount");
            mWithdrawAmount = (BigDecimal) savedInstanceState.getSerializable("mWithdrawAmount");
            mAvailableRewards = (BigDecimal) savedInstanceState.getSerializable("mAvailableRewards");
            mAuthState = savedInstanceState.getString("mAuthState");
        }
    }

}
