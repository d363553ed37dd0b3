/*
 * Binds the claim tutorial's page indicator and pager after each setContentView overload returns,
 * then calls setUpLink and setupPager, so both run with the fields already assigned. onCreate sets
 * no layout, so the binding happens only when the superclass sets one.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;
import com.ralratra.android.view.BasePager;
import com.ralratra.android.view.PageIndicator;

public final class CreateClaimTutorialActivity_ extends CreateClaimTutorialActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initExtras(Bundle savedInstanceState) {


    }

    private void bindViews() {
        mProgressIndicator = ((PageIndicator) findViewById(R.id.progress_indicator));
        mViewPager = ((BasePager) findViewById(R.id.tutorial_pager));
        setUpLink();
        setupPager();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5 the framework does not route the back key to onBackPressed, so
        // the first, non-repeated press is forwarded by hand. The event still continues to the
        // superclass.
        if (SdkVersionHelper.getSdkInt() < 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
         onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
