/*
 * Subclass of SignInActivity that sets its layout and wires it up. onCreate calls setContentView,
 * and each setContentView overload then binds the three view fields, attaches click listeners to
 * the Facebook and email sign-in buttons, and runs the parent's @AfterViews methods. Binding has
 * to follow super.setContentView because findViewById finds views only once the layout is in
 * place.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class SignInActivity_ extends SignInActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // There are no saved fields to restore, so this does nothing before the parent's onCreate.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(com.ralratra.android.R.layout.activity_sign_in);
    }

    private void restoreState(Bundle savedInstanceState) {}

    private void bindViews() {
        linkTextView = ((TextView) findViewById(com.ralratra.android.R.id.resetPass));
        passwordField = ((EditText) findViewById(com.ralratra.android.R.id.password));
        emailField = ((EditText) findViewById(com.ralratra.android.R.id.email));
        View view = findViewById(com.ralratra.android.R.id.facebookSignInButton);
        // A listener is attached only when the layout contains the button, so a layout without it
        // does not fail here.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    facebookButtonClicked();
                }
            });
        }
        view = findViewById(com.ralratra.android.R.id.sign_in_button);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signInButtonClicked();
                }
            });
        }

        // Runs after all fields are bound, since each of these three methods reads view fields.
        linkifyResetText();
        markAppSeeViews();
        setEmailIfApprorpiate();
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
        // (repeat count 0) triggers it here. The event still goes on to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
