/*
 * Subclass of StartActivity that sets the start layout and binds it. Each setContentView overload
 * finds the four animated view groups, wires the sign-up and sign-in buttons to their handlers,
 * and then starts the fade-in chain. onCreate runs the parent's onCreate, including any routing by
 * sign-up progress, before the layout is set, so the views are bound and animated afterwards.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class StartActivity_ extends StartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No saved state is restored, so the call does nothing.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(com.ralratra.android.R.layout.activity_start);
    }

    private void restoreState(Bundle savedInstanceState) {}

    private void bindViews() {
        mButtons = findViewById(com.ralratra.android.R.id.startButtonGroup);
        mRewards = findViewById(com.ralratra.android.R.id.rewardsMessageGroup);
        mGoals = findViewById(com.ralratra.android.R.id.goalsMessageGroup);
        mCommit = findViewById(com.ralratra.android.R.id.welcomeMessageGroup);
        View view = findViewById(com.ralratra.android.R.id.signUpButton);
        // A listener is attached only if the layout has this button.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signUpClicked(view);
                }
            });
        }
        view = findViewById(com.ralratra.android.R.id.signInButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signInClicked();
                }
            });
        }

        // Called last because it queues the four fields bound above. A null entry in the queue
        // would end the fade-in chain at that point.
        setupAnimation();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * This forces the onBackPressed call on devices running Android 1.6 or lower
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the framework does not call onBackPressed, so the first back press
        // triggers it here before the event goes on to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
