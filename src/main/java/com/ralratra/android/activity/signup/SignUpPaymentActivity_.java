/*
 * Fills the payment sign-up screen's pact type, commitment days and commitment stakes from the
 * launch intent or saved state, then hands over to SignUpPaymentActivity.onCreate. That parent
 * method treats a null pact type and zero days or stakes as missing and falls back to the stored
 * sign-up model, so whatever this class leaves unset is taken from there. No layout is set here
 * and findViews binds nothing, though each setContentView variant still calls it. IntentBuilder_,
 * loadExtras, onSaveInstanceState and restoreSavedState share the keys "mPactType",
 * "mCommitmentDays" and "mCommitmentStakes".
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
import com.ralratra.android.model.pact.PactType;

public final class SignUpPaymentActivity_
    extends SignUpPaymentActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the parent reads the three fields to decide
        // whether to fall back on the sign-up model. For example, an intent carrying
        // mCommitmentDays 30 keeps 30, while one without it leaves 0 and the model's value is
        // used.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        loadExtras();
        restoreSavedState(savedInstanceState);
    }

    private void findViews() {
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
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static SignUpPaymentActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpPaymentActivity_.IntentBuilder_(context);
    }

    private void loadExtras() {
        // getIntent is read again after setIntent, so the fields follow the newest intent passed
        // there.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mPactType")) {
                try {
                    mPactType = ((PactType) castExtra(extras_.get("mPactType")));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPaymentActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
            if (extras_.containsKey("mCommitmentDays")) {
                try {
                    // The boxed Integer from the bundle is unboxed into the int field. If the
                    // extra holds another type, the cast fails and the field stays as it was (0 on
                    // a first load).
                    mCommitmentDays = ((Integer) extras_.get("mCommitmentDays"));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPaymentActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
            if (extras_.containsKey("mCommitmentStakes")) {
                try {
                    mCommitmentStakes = ((Integer) extras_.get("mCommitmentStakes"));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPaymentActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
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
        // Written on every save, so restoreSavedState finds the same keys after a recreation.
        saveInstanceStateArgs.putInt("mCommitmentDays", mCommitmentDays);
        saveInstanceStateArgs.putInt("mCommitmentStakes", mCommitmentStakes);
        saveInstanceStateArgs.putParcelable("mPactType", mPactType);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Applied after loadExtras, so restored values replace those from the intent.
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
            mCommitmentStakes = savedInstanceState.getInt("mCommitmentStakes");
            mPactType = savedInstanceState.getParcelable("mPactType");
        }
    }

    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, SignUpPaymentActivity_.class);
        }

        /**
         * Returns the same Intent each time, so setters called after get still change it.
         */
        public Intent get() {
            return intent;
        }

        public SignUpPaymentActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

        public SignUpPaymentActivity_.IntentBuilder_ mCommitmentDays(int mCommitmentDays) {
            intent.putExtra("mCommitmentDays", mCommitmentDays);
            return this;
        }

        public SignUpPaymentActivity_.IntentBuilder_ mCommitmentStakes(int mCommitmentStakes) {
            intent.putExtra("mCommitmentStakes", mCommitmentStakes);
            return this;
        }

    }

}
