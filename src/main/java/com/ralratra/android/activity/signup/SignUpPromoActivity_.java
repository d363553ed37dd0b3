/*
 * Binds SignUpPromoActivity's views and fills its pact type and commitment days from the launch
 * intent or saved state. onCreate loads extras, lets saved state overwrite them, calls the parent,
 * then sets the layout, which triggers findViews through setContentView. findViews binds the promo
 * field, wires a click on a second view to submitPromoCode and then adds the text-change listener.
 * The keys "mPactType" and "mCommitmentDays" are shared by IntentBuilder_, loadExtras,
 * onSaveInstanceState and restoreSavedState.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.model.pact.PactType;

public final class SignUpPromoActivity_
    extends SignUpPromoActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting content here, after super.onCreate, is what runs findViews. By then the fields
        // later used by PromoCallback are already set.
        setContentView(0x7f0300b9);
    }

    private void restoreState(Bundle savedInstanceState) {
        loadExtras();
        restoreSavedState(savedInstanceState);
    }

    private void findViews() {
        promoCodeField = ((EditText) findViewById(0x7f09011c));
        View view = findViewById(0x7f09011f);
        // The click listener is attached only if the layout has that view. When the view is
        // missing, nothing calls submitPromoCode.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitPromoCode();
                }

            }
            );
        }
        // Called after promoCodeField is assigned, so the helper gets the bound field rather than
        // null.
        addOnTextChangedListener();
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

    public static SignUpPromoActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpPromoActivity_.IntentBuilder_(context);
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mCommitmentDays")) {
                try {
                    // If the extra holds a non-Integer, the cast throws and the field keeps its
                    // prior value (0 on a first load), which the promo flow then forwards to the
                    // gift-card step.
                    mCommitmentDays = ((Integer) extras_.get("mCommitmentDays"));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPromoActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
            if (extras_.containsKey("mPactType")) {
                try {
                    mPactType = ((PactType) castExtra(extras_.get("mPactType")));
                } catch (ClassCastException cce) {
                    Log.e("SignUpPromoActivity_", "Could not cast extra to expected type, the field is left to its default value", cce);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshing extras here lets a replacement intent update mPactType and mCommitmentDays.
        super.setIntent(newIntent);
        loadExtras();
    }

    private <T >T castExtra(Object object) {
        return ((T) object);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceStateArgs) {
        super.onSaveInstanceState(saveInstanceStateArgs);
        saveInstanceStateArgs.putParcelable("mPactType", mPactType);
        saveInstanceStateArgs.putInt("mCommitmentDays", mCommitmentDays);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Runs after loadExtras, so after a recreation these saved values replace the
            // intent's.
            mPactType = savedInstanceState.getParcelable("mPactType");
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
        }
    }

    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            // Targets the subclass, so the started screen binds its views and loads these extras.
            intent = new Intent(context, SignUpPromoActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpPromoActivity_.IntentBuilder_ mCommitmentDays(int mCommitmentDays) {
            intent.putExtra("mCommitmentDays", mCommitmentDays);
            return this;
        }

        public SignUpPromoActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

    }

}
