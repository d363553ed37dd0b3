/*
 * Binds SignUpEmailActivity's four input fields and its continue and Facebook buttons from the
 * layout, then runs the base setup hooks that need those fields. onCreate restores mDownloadID and
 * buttonInUse before calling the base onCreate, and onSaveInstanceState writes both back under the
 * same keys.
 */
package com.ralratra.android.activity.signup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class SignUpEmailActivity_
    extends SignUpEmailActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restore runs before super.onCreate; the base onCreate then reads mDownloadID from
        // preferences again, so only buttonInUse keeps its restored value afterwards.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(2130903220);
    }

    private void restoreState(Bundle savedInstanceState) {
        restoreFromBundle(savedInstanceState);
    }

    /**
     * Called from every setContentView overload. A button missing from the layout gets no
     * listener. The three hook calls come last because they use the fields assigned at the top.
     */
    private void bindViews() {
        confirmPasswordField = ((EditText) findViewById(2131296716));
        passwordField = ((EditText) findViewById(2131296717));
        emailField = ((EditText) findViewById(2131296713));
        nameField = ((EditText) findViewById(2131296719));
        {
            View view = findViewById(2131296715);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SignUpEmailActivity_.this.onContinueClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296714);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SignUpEmailActivity_.this.onFacebookSignUpClicked();
                    }

                });
            }
        }
        markAppSeeViews();
        addOntextChangedListeners();
        setContentDescriptions();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platform versions below API level 5 don't route the back key to onBackPressed, so a
        // first back press is forwarded by hand before the base handler runs.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mDownloadID", mDownloadID);
        // Keeps the Facebook-button lock across recreation, so a sign-up in flight still blocks a
        // second tap.
        savedInstanceState.putBoolean("buttonInUse", buttonInUse);
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Keys missing from the bundle read as 0 and false.
            mDownloadID = savedInstanceState.getInt("mDownloadID");
            buttonInUse = savedInstanceState.getBoolean("buttonInUse");
        }
    }

}
