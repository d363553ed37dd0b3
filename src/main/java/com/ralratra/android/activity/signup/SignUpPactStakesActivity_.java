/*
 * Fills SignUpPactStakesActivity's fields and views. onCreate reads intent extras, then saved
 * state, before the parent's onCreate applies its defaults; the stakes layout is set afterwards.
 * Every setContentView rebinds the views, wires the main button to nextButtonPressed and runs the
 * parent's widget, text and progress setup. readIntentExtras, readSavedState, onSaveInstanceState
 * and IntentBuilder_ share five keys named after the fields.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.view.PageIndicator;
import com.ralratra.android.view.PlusMinusWidget;

public final class SignUpPactStakesActivity_ extends SignUpPactStakesActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, whose fallback logic checks mPactType for null and the
        // two ints for 0. Saved state is read last, so a stake raised from 10 to 20 before
        // rotation comes back as 20 rather than the intent's 10.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Set only after the parent's onCreate has given mPactType a default, because the setup
        // triggered here calls setUpWidget, which reads mPactType.
        setContentView(R.layout.signup_pact_stakes);
    }

    private void restoreState(Bundle savedInstanceState) {
        readIntentExtras();
        readSavedState(savedInstanceState);
    }

    /**
     * Binds the views by id. This private method is separate from the parent's private
     * refreshStakes of the same name, which onResume calls to set the widget value.
     */
    private void refreshStakes() {
        mStakesWidget = ((PlusMinusWidget) findViewById(R.id.stakes_widget));
        mPageIndicator = ((PageIndicator) findViewById(R.id.signup_process_ui));
        mMakePactText = ((TextView) findViewById(R.id.signup_pact_option_header));
        mHeaderText = ((TextView) findViewById(R.id.signup_header_text));
        mDetailText = ((TextView) findViewById(R.id.signup_detail_text));
        // A layout without main_button gets no listener, and then no click reaches
        // nextButtonPressed.
        View view = findViewById(R.id.main_button);
        if (view!= null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpPactStakesActivity_.this.nextButtonPressed(view);
                }

            }
            );
        }
        // setUpWidget runs first and registers this activity as the widget listener; all three
        // calls rely on the fields bound just above.
        setUpWidget();
        setTexts();
        changeProgressIfNecessary();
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
        // Below SDK level 5, a first, non-repeated event with key code 4 is routed to
        // onBackPressed; the event still reaches super.onKeyDown afterwards.
        if (SdkVersionHelper.getSdkInt() <5) {
            if ((keyCode == 4)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static SignUpPactStakesActivity_.IntentBuilder_ intent(Context context){
        return new SignUpPactStakesActivity_ .IntentBuilder_(context);
    }

    /**
     * An unchecked cast that only changes the static type. The checking cast happens at each call
     * site, which is where a mismatched extra throws the ClassCastException caught below.
     */
    private<T >
    T castExtra(Object object) {
        return ((T) object);
    }

    private void readIntentExtras() {
        // A missing extras bundle leaves all fields untouched. Each key is read independently, so
        // one bad extra is logged without stopping the others.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mPactType")) {
                try {
                    mPactType = (com.ralratra.android.model.pact.PactType) SignUpPactStakesActivity_
                    .this.castExtra(extras_.get("mPactType"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mCommitmentDays")) {
                try {
                    // The value is cast to Integer and unboxed into the int field; a value of
                    // another type is logged and the field keeps its previous value.
                    mCommitmentDays = (Integer) extras_.get("mCommitmentDays");
                } catch (ClassCastException e) {
                    Log.e("SignUpPactStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mCommitmentStakes")) {
                try {
                    mCommitmentStakes = (Integer) extras_.get("mCommitmentStakes");
                } catch (ClassCastException e) {
                    Log.e("SignUpPactStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mPool")) {
                try {
                    mPool = (com.ralratra.android.model.PoolModel) SignUpPactStakesActivity_
                    .this.castExtra(extras_.get("mPool"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }

            if (extras_.containsKey("mPaymentSource")) {
                try {
                    mPaymentSource = (com.ralratra.android.model.PaymentSourceModel) SignUpPactStakesActivity_
                    .this.castExtra(extras_.get("mPaymentSource"));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactStakesActivity_","Could not cast extra to expected type, the field is left to its default value",  e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads its extras into the fields but does not refresh the views
        // or the widget.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Reuses the extras' keys, so readSavedState mirrors readIntentExtras; putParcelable
        // requires the three model types to be Parcelable.
        bundle.putParcelable("mPool", mPool);
        bundle.putParcelable("mPaymentSource", mPaymentSource);
        bundle.putParcelable("mPactType", mPactType);
        bundle.putInt("mCommitmentDays", mCommitmentDays);
        bundle.putInt("mCommitmentStakes", mCommitmentStakes);
    }

    private void readSavedState(Bundle savedInstanceState) {
        // The bundle is null on a first launch, which leaves the intent values. On recreation
        // every field is overwritten, and an int stored as 0 later triggers the parent's fallback
        // to stored sign-up data.
        if (savedInstanceState != null) {
            mPool = ((PoolModel) savedInstanceState.getParcelable("mPool"));
            mPaymentSource = ((PaymentSourceModel) savedInstanceState.getParcelable("mPaymentSource"));
            mPactType = ((PactType) savedInstanceState.getParcelable("mPactType"));
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
            mCommitmentStakes = savedInstanceState.getInt("mCommitmentStakes");
        }
    }

    /**
     * Chained builder for a start intent: each setter stores one extra under the key
     * readIntentExtras expects and returns the builder, and get() returns the held intent.
     */
    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            // The target class is this subclass, so starting the intent runs the extra-reading and
            // view-binding code above.
            intent = new Intent(context, SignUpPactStakesActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpPactStakesActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

        public SignUpPactStakesActivity_.IntentBuilder_ mCommitmentDays(int mCommitmentDays) {
            intent.putExtra("mCommitmentDays", mCommitmentDays);
            return this;
        }

        public SignUpPactStakesActivity_.IntentBuilder_ mCommitmentStakes(int mCommitmentStakes) {
            intent.putExtra("mCommitmentStakes", mCommitmentStakes);
            return this;
        }

        public SignUpPactStakesActivity_.IntentBuilder_ mPool(PoolModel mPool) {
            intent.putExtra("mPool", mPool);
            return this;
        }

        public SignUpPactStakesActivity_.IntentBuilder_ mPaymentSource(PaymentSourceModel mPaymentSource) {
            intent.putExtra("mPaymentSource", mPaymentSource);
            return this;
        }

    }

}
