/*
 * Sets up the deductible-stakes sign-up screen on top of SignUpPactDeductibleStakesActivity.
 * onCreate loads five fields from intent extras and then from any saved state before the parent's
 * onCreate runs, then inflates the stakes layout. Each setContentView binds the views, hooks the
 * main button to nextButtonPressed and calls the parent's setup methods. onSaveInstanceState,
 * readSavedState, readIntentExtras and IntentBuilder_ all use the same five string keys, so a key
 * must stay identical in all four places.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.view.PageIndicator;
import com.ralratra.android.view.PlusMinusWidget;

public final class SignUpPactDeductibleStakesActivity_ extends SignUpPactDeductibleStakesActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the parent already sees the passed values in its fields.
        // Saved state is read second and therefore wins: a stake of 10 from the intent that was
        // raised to 20 before rotation comes back as 20.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout here triggers refreshStakes below, so view binding and widget setup
        // happen right after the parent's onCreate has returned.
        setContentView(R.layout.signup_pact_stakes);
    }

    private void restoreState(Bundle savedInstanceState) {
        readIntentExtras();
        readSavedState(savedInstanceState);
    }

    /**
     * Despite its name, this binds the views by id and then calls the parent's setup methods,
     * which can then use the bound fields. A layout lacking one of these ids leaves that field
     * null.
     */
    private void refreshStakes() {
        mButton = ((Button) findViewById(R.id.main_button));
        mHeaderText = ((TextView) findViewById(R.id.signup_header_text));
        mDetailText = ((TextView) findViewById(R.id.signup_detail_text));
        mPageIndicator = ((PageIndicator) findViewById(R.id.signup_process_ui));
        mMakePactText = ((TextView) findViewById(R.id.signup_pact_option_header));
        mStakesWidget = ((PlusMinusWidget) findViewById(R.id.stakes_widget));
        View view = findViewById(R.id.main_button);
        // The listener is only attached when the layout has a main_button; without it no click
        // reaches nextButtonPressed.
        if (view!= null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpPactDeductibleStakesActivity_.this.nextButtonPressed(view);
                }

            }
            );
        }
        // These four calls run after binding, and they run on every setContentView variant, so
        // setting content again rebinds the views and repeats the whole setup.
        changeButtonText();
        setUpWidget();
        changeProgressIfNecessary();
        setTexts();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        refreshStakes();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        refreshStakes();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        refreshStakes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a first, non-repeated event with key code 4 is routed to
        // onBackPressed; the event is then still passed to the superclass in every case.
        if (SdkVersionHelper.getSdkInt() <5) {
            if ((keyCode == 4)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Start point for a launch intent: chain the field setters, then call get().
     */
    public static SignUpPactDeductibleStakesActivity_.IntentBuilder_ intent(Context context){
        return new SignUpPactDeductibleStakesActivity_ .IntentBuilder_(context);
    }

    /**
     * An unchecked cast that only fixes the static type. The real check is the explicit cast at
     * each call site, and that is what throws the ClassCastException caught below.
     */
    private<T >
    T castExtra(Object object) {
        return ((T) object);
    }

    private void readIntentExtras() {
        // With no extras bundle, every field keeps its value. Each key is read on its own, so a
        // missing or mistyped extra affects only its own field.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mPaymentSource")) {
                try {
                    mPaymentSource = (com.ralratra.android.model.PaymentSourceModel) SignUpPactDeductibleStakesActivity_
                    .this.castExtra(extras_.get("mPaymentSource"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDeductibleStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mPactType")) {
                try {
                    mPactType = (com.ralratra.android.model.pact.PactType) SignUpPactDeductibleStakesActivity_
                    .this.castExtra(extras_.get("mPactType"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDeductibleStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            // The value is cast to Integer and unboxed into the int field; a value of another type
            // is logged and the field keeps its previous value.
            if (extras_.containsKey("mCommitmentDays")) {
                try {
                    mCommitmentDays = (Integer) extras_.get("mCommitmentDays");
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDeductibleStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mCommitmentStakes")) {
                try {
                    mCommitmentStakes = (Integer) extras_.get("mCommitmentStakes");
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDeductibleStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mPool")) {
                try {
                    mPool = (com.ralratra.android.model.PoolModel) SignUpPactDeductibleStakesActivity_
                    .this.castExtra(extras_.get("mPool"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDeductibleStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent has its extras copied into the fields again, but saved state is not
        // reapplied and the views are not refreshed.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // putParcelable requires the three model types to be Parcelable. readSavedState must read
        // each key back with the matching getInt or getParcelable.
        bundle.putInt("mCommitmentStakes", mCommitmentStakes);
        bundle.putParcelable("mPool", mPool);
        bundle.putInt("mCommitmentDays", mCommitmentDays);
        bundle.putParcelable("mPactType", mPactType);
        bundle.putParcelable("mPaymentSource", mPaymentSource);
    }

    private void readSavedState(Bundle savedInstanceState) {
        // The bundle is null on a first launch, which keeps the intent values. On recreation all
        // five fields are overwritten from the bundle.
        if (savedInstanceState != null) {
            mCommitmentStakes = savedInstanceState.getInt("mCommitmentStakes");
            mPool = ((PoolModel) savedInstanceState.getParcelable("mPool"));
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
            mPactType = ((PactType) savedInstanceState.getParcelable("mPactType"));
            mPaymentSource = ((PaymentSourceModel) savedInstanceState.getParcelable("mPaymentSource"));
        }
    }

    /**
     * Each setter puts one extra under the key readIntentExtras looks for and returns the builder,
     * so calls can be chained before get().
     */
    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            // The intent targets this class directly, so the started activity is the one that
            // reads the extras and binds the views.
            intent = new Intent(context, SignUpPactDeductibleStakesActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpPactDeductibleStakesActivity_.IntentBuilder_ mPaymentSource(PaymentSourceModel mPaymentSource) {
            intent.putExtra("mPaymentSource", mPaymentSource);
            return this;
        }

        public SignUpPactDeductibleStakesActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

        public SignUpPactDeductibleStakesActivity_.IntentBuilder_ mCommitmentDays(int mCommitmentDays) {
            intent.putExtra("mCommitmentDays", mCommitmentDays);
            return this;
        }

        public SignUpPactDeductibleStakesActivity_.IntentBuilder_ mCommitmentStakes(int mCommitmentStakes) {
            intent.putExtra("mCommitmentStakes", mCommitmentStakes);
            return this;
        }

        public SignUpPactDeductibleStakesActivity_.IntentBuilder_ mPool(PoolModel mPool) {
            intent.putExtra("mPool", mPool);
            return this;
        }

    }

}
