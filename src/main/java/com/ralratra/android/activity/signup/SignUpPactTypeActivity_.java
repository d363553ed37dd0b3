/*
 * Extends the pact-type sign-up screen so that its pool and payment-source fields are set before
 * the parent's onCreate runs, and binds its page indicator once content is set. onCreate first
 * loads the launch intent's extras, then lets any saved instance state overwrite them, then calls
 * the parent and sets the layout. Every setContentView variant then calls findViews.
 * IntentBuilder_ writes the extras that loadExtras reads, and onSaveInstanceState writes what
 * restoreSavedState reads, so the keys "mPool" and "mPaymentSource" must match in all four places.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.view.PageIndicator;

public final class SignUpPactTypeActivity_
    extends SignUpPactTypeActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the parent already sees mPool and mPaymentSource. Saved
        // state is applied after the extras, so after a recreation the saved values win.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(0x7f0300b8);
    }

    private void restoreState(Bundle savedInstanceState) {
        loadExtras();
        restoreSavedState(savedInstanceState);
    }

    private void findViews() {
        // Assigned first so that mPageIndicator is already set when changeProgressIfNecessary
        // runs.
        mPageIndicator = ((PageIndicator) findViewById(0x7f0901d4));
        changeProgressIfNecessary();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        findViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5, a first press of key code 4 (repeat count 0) is routed to
        // onBackPressed. The event is passed on to the parent in every case.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static SignUpPactTypeActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpPactTypeActivity_.IntentBuilder_(context);
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mPool")) {
                try {
                    // The generic helper does no check of its own. A wrong type throws
                    // ClassCastException at this explicit cast, which is caught, so the field
                    // keeps its previous value.
                    mPool = ((PoolModel) castExtra(extras_.get("mPool")));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPactTypeActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
            if (extras_.containsKey("mPaymentSource")) {
                try {
                    mPaymentSource = ((PaymentSourceModel) castExtra(extras_.get("mPaymentSource")));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPactTypeActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
        }
    }

    private <T >T castExtra(Object object) {
        return ((T) object);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceStateArgs) {
        super.onSaveInstanceState(saveInstanceStateArgs);
        saveInstanceStateArgs.putParcelable("mPool", mPool);
        saveInstanceStateArgs.putParcelable("mPaymentSource", mPaymentSource);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mPool = savedInstanceState.getParcelable("mPool");
            mPaymentSource = savedInstanceState.getParcelable("mPaymentSource");
        }
    }

    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            // Targets the subclass, so an activity started from this intent goes through
            // loadExtras.
            intent = new Intent(context, SignUpPactTypeActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpPactTypeActivity_.IntentBuilder_ mPool(PoolModel mPool) {
            intent.putExtra("mPool", mPool);
            return this;
        }

        public SignUpPactTypeActivity_.IntentBuilder_ mPaymentSource(PaymentSourceModel mPaymentSource) {
            intent.putExtra("mPaymentSource", mPaymentSource);
            return this;
        }

    }

}
