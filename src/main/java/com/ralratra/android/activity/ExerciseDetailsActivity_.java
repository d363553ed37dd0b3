/*
 * This subclass is the one getStartIntent targets. It only forwards onCreate and adds back-key
 * routing for old platforms; it binds no views, and all of the screen's behavior lives in
 * ExerciseDetailsActivity.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class ExerciseDetailsActivity_ extends ExerciseDetailsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initExtras(Bundle savedInstanceState) {

    }

    private void bindViews() {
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
        // Below platform level 5 back presses do not reach onBackPressed on their own. Forwarding
        // the first press lets the fragment-aware handling in the superclass run there too.
        if (SdkVersionHelper.getSdkInt() < 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
         onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
