/*
 * Subclass of the identifier screen that reads the sign-up flag from the launching intent, finds
 * the identifier and nevermind views once the layout is set, and wires the next and nevermind
 * clicks to nextClicked and nevermindClicked. After binding it calls setUp, setContentDescriptions
 * and markAppSeeViews in that order, so those methods can use the bound views. Its IntentBuilder_
 * writes the sign-up flag under the same key loadIntentExtras reads.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class HealthIdentifierActivity_
    extends HealthIdentifierActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate and before the layout is set, so setUp, which
        // runs during setContentView, already sees the right mIsInSignup value.
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_identifier);
    }

    private void prepareState(Bundle savedInstanceState) {
        loadIntentExtras();
    }

    private void bindViews() {
        mIdentifier = ((EditText) findViewById(R.id.identifier));
        // The nevermind view is looked up twice, once for the field and once for its click
        // listener; both lookups return the same view.
        mNevermind = findViewById(R.id.nevermind);
        View view = this.findViewById(R.id.button_next);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    nextClicked();
                }

            }
            );
        }
        View nevermindView = this.findViewById(R.id.nevermind);
        if (nevermindView!= null) {
            nevermindView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    nevermindClicked();
                }

            }
            );
        }
        // These setup calls come after the fields are assigned; setUp dereferences mNevermind and
        // mIdentifier, so the layout must contain both ids.
        setUp();
        setContentDescriptions();
        markAppSeeViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(android.view.View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the platform doesn't call onBackPressed, so the first back press
        // is routed to it by hand before normal key handling.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static HealthIdentifierActivity_.IntentBuilder_ intent(Context context) {
        return new HealthIdentifierActivity_.IntentBuilder_(context);
    }

    private void loadIntentExtras() {
        android.content.Intent intent = this.getIntent();
        android.os.Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            // A missing key leaves mIsInSignup at its current value, false on first load; a
            // non-Boolean value is logged and also leaves it unchanged.
            if (extras_.containsKey("mIsInSignup")) {
                try {
                    mIsInSignup = ((Boolean) extras_.get("mIsInSignup")).booleanValue();
                }
                 catch (ClassCastException e) {
                    Log.e("HealthIdentifierActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the flag so a replacement intent updates mIsInSignup; the views are not set up
        // again here.
        super.setIntent(newIntent);
        this.loadIntentExtras();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HealthIdentifierActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public HealthIdentifierActivity_.IntentBuilder_ mIsInSignup(boolean mIsInSignup) {
            intent_.putExtra("mIsInSignup", mIsInSignup);
            return this;
        }

    }

}
