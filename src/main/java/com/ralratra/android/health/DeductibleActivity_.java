/*
 * Binds DeductibleActivity to its layout and to the Android lifecycle. onCreate restores the saved
 * composite and login counter, then sets the content view. Each setContentView overload finds the
 * views, marks them sensitive and calls setUpDeductible, so setup runs after the restore and after
 * the widgets exist. The options menu adds a refresh action that calls refreshSelected, and
 * onSaveInstanceState writes the same keys that are read on restore. IntentBuilder_ produces the
 * Intent that launches this class.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;
import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.view.claims.DeductibleDetailWidget;

public final class DeductibleActivity_
    extends DeductibleActivity
{

    private void afterSetContentView_() {
        setUpDeductible();
    }

    private void bindInternal(android.os.Bundle savedInstanceState_) {
        if (savedInstanceState_ != null) {
            // mComposite comes back as a Parcelable, letting setUpDeductible skip the network load
            // after recreation.
            mComposite = ((DeductibleCompositeModel) savedInstanceState_.getParcelable("mComposite"));
            mLoginFragmentCount = savedInstanceState_.getInt("mLoginFragmentCount");
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Restore comes before super.onCreate and setContentView, because setContentView leads to
        // setUpDeductible, which checks mComposite.
        bindInternal(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(0x7f030056);
    }

    /**
     * Shares its name with the parent's private updateViews but is a separate method; it binds the
     * fields first, then runs the marking and setup that depend on them.
     */
    private void updateViews() {
        mTotalClaims = ((TextView) findViewById(R.id.total_claims));
        mRemainingDeductible = ((TextView) findViewById(R.id.remaining_deductible));
        mHistoryList = ((LinearLayout) findViewById(R.id.history_list));
        mTotalEarned = ((TextView) findViewById(R.id.total_earned));
        mOverallDeductible = ((TextView) findViewById(R.id.effective_deductible));
        mStatusWidget = ((DeductibleDetailWidget) findViewById(R.id.deductible_detail));
        markAppSeeViews();
        afterSetContentView_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload ends the same way, so whichever one is used the views are bound and setup
        // runs.
        updateViews();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        updateViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        updateViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only below SDK level ECLAIR is the first back key press routed to onBackPressed;
        // held-key repeats and newer levels go straight to the default handling.
        if (((SdkVersionHelper.getSdkInt()) <(Build.VERSION_CODES.ECLAIR))&&(keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static DeductibleActivity_.IntentBuilder_ intent(Context context) {
        return new DeductibleActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.deductible_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Base items take priority; only unhandled items reach the refresh case, and any other
        // item returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.mmenu_deductible_refresh:
                refreshSelected();
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("mComposite", mComposite);
        savedInstanceState.putInt("mLoginFragmentCount", mLoginFragmentCount);
    }

    public static class IntentBuilder_ {

        private final Intent intent_;
        private Context context_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DeductibleActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

    }

}
