/*
 * Binds GenericTutorialActivity's indicator and pager after any setContentView call, then calls
 * setupPager. The layout chosen through EXTRA_LAYOUT_ID therefore needs an R.id.tutorial_pager
 * view. onCreate sets no layout itself; the superclass does that after reading the intent.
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

public final class GenericTutorialActivity_ extends GenericTutorialActivity {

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
        // setupPager runs after both fields are assigned, because it hands the indicator to the
        // pager and looks up the pager's last page.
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
        // Below platform level 5 the framework does not send back presses to onBackPressed.
        // Forwarding them keeps the forced-tutorial check in the superclass working there.
        if (SdkVersionHelper.getSdkInt() < 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
         onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
