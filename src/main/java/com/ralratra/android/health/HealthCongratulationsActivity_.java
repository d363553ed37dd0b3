/*
 * Subclass of the congratulations screen that fills its fields from the launching intent, inflates
 * its layout and wires the next button to nextClicked. On create, the payment source, pool and
 * sign-up flag extras are copied into the inherited fields before the base onCreate runs. Each
 * setContentView overload then rebinds the button. The nested IntentBuilder_ writes the same three
 * extras under the keys loadIntentExtras reads, so an intent built with it fills these fields.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;

public final class HealthCongratulationsActivity_
    extends HealthCongratulationsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are loaded before super.onCreate so the inherited fields already hold the intent
        // values when the base class's creation code runs.
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_congratulations);
    }

    private void prepareState(Bundle savedInstanceState) {
        loadIntentExtras();
    }

    /**
     * Does nothing when the layout has no button_next view, so a layout without it still loads.
     */
    private void bindNextButton() {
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
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindNextButton();
    }

    @Override
    public void setContentView(android.view.View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindNextButton();
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        bindNextButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms below SDK level 5 don't dispatch back presses to onBackPressed, so the first,
        // non-repeated back key press is routed there by hand; the event still goes on to super
        // either way.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static HealthCongratulationsActivity_.IntentBuilder_ intent(Context context) {
        return new HealthCongratulationsActivity_.IntentBuilder_(context);
    }

    /**
     * Unchecked cast whose target type is inferred from the assignment, so a wrong type surfaces
     * as a ClassCastException at the assigning line, inside its try block.
     */
    private<T >T castExtra(Object object) {
        return ((T) object);
    }

    private void loadIntentExtras() {
        android.content.Intent intent = this.getIntent();
        android.os.Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            // Each key is read on its own; a missing key or a wrongly typed value leaves that
            // field at its current value, and a cast failure is logged without stopping the other
            // keys.
            if (extras_.containsKey("mPaymentSource")) {
                try {
                    mPaymentSource = castExtra(extras_.get("mPaymentSource"));
                }
                 catch (ClassCastException e) {
                    Log.e("HealthCongratulationsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mPool")) {
                try {
                    mPool = castExtra(extras_.get("mPool"));
                }
                 catch (ClassCastException e) {
                    Log.e("HealthCongratulationsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mIsInSignup")) {
                try {
                    mIsInSignup = ((Boolean) extras_.get("mIsInSignup")).booleanValue();
                }
                 catch (ClassCastException e) {
                    Log.e("HealthCongratulationsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reloading after the new intent is stored lets a replacement intent overwrite the fields;
        // keys absent from it leave earlier values in place.
        super.setIntent(newIntent);
        this.loadIntentExtras();
    }

    /**
     * Chainable builder: each setter stores one extra and returns this, and get returns the same
     * Intent instance each time.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HealthCongratulationsActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public HealthCongratulationsActivity_.IntentBuilder_ mPaymentSource(PaymentSourceModel mPaymentSource) {
            intent_.putExtra("mPaymentSource", mPaymentSource);
            return this;
        }

        public HealthCongratulationsActivity_.IntentBuilder_ mPool(PoolModel mPool) {
            intent_.putExtra("mPool", mPool);
            return this;
        }

        public HealthCongratulationsActivity_.IntentBuilder_ mIsInSignup(boolean mIsInSignup) {
            intent_.putExtra("mIsInSignup", mIsInSignup);
            return this;
        }

    }

}
