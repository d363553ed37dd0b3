/*
 * Subclass of SignUpPactDaysActivity that supplies the days layout, binds its six views, and wires
 * clicks on the next button to nextButtonPressed and on the promo text to promoClicked. onCreate
 * loads pact type, payment source and pool from the intent, then lets a saved bundle override them
 * and restore days and stakes, all before the superclass onCreate. Each setContentView call
 * re-binds the views and then runs setUpPactType, underlineText, setUpWidget and
 * setUpForExistingPaymentSource in that order. IntentBuilder_ writes the same extra keys that
 * loadIntentExtras reads.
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

public final class SignUpPactDaysActivity_
    extends SignUpPactDaysActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filling fields first means the superclass onCreate already sees the extra pact type, so
        // its gym default applies only when neither source provided one.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout here is what triggers initViews and the setUp calls, after the
        // superclass onCreate has cached maxCommitment.
        setContentView(R.layout.activity_signup_days);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        loadIntentExtras();
        // Runs after the extras so saved values override them; days and stakes are never extras
        // and come only from here, or stay 0 for onResume to fill from the model.
        restoreSavedState(savedInstanceState);
    }

    private void initViews() {
        mSubtitle = ((TextView) findViewById(R.id.subtitle_text));
        mRewardsTextView = ((TextView) findViewById(R.id.rewards_percentage));
        mPageIndicator = ((PageIndicator) findViewById(R.id.page_indicator));
        mRateText = ((TextView) findViewById(R.id.rate_text));
        mPromoText = ((TextView) findViewById(R.id.promo_text));
        mDaysWidget = ((PlusMinusWidget) findViewById(R.id.days_picker));
        {
            View view = findViewById(R.id.next_button);
            // Null checks let a layout without these ids skip the listener instead of crashing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpPactDaysActivity_.this.nextButtonPressed();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.promo_text);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpPactDaysActivity_.this.promoClicked();
                    }

                }
                );
            }
        }
        // These setUp methods read the view fields assigned just above, so they must stay after
        // the lookups.
        setUpPactType();
        underlineText();
        setUpWidget();
        setUpForExistingPaymentSource();
    }

    /**
     * Each overload re-binds views, so replacing the content view also reapplies listeners and the
     * setUp calls.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first back key press is routed to onBackPressed by hand; the event
        // still reaches super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static SignUpPactDaysActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpPactDaysActivity_.IntentBuilder_(context);
    }

    /**
     * Unchecked cast: a wrong extra type shows up as a ClassCastException at the assignment in
     * loadIntentExtras, which catches it.
     */
    private<T >T castExtra(Object o) {
        return ((T) o);
    }

    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // No extras leaves all three fields as they are, so mPactType may stay null until the
        // superclass default applies.
        if (extras_ == null) {
            return ;
        }
        {
            String key_ = "mPactType";
            if (extras_.containsKey(key_)) {
                try {
                    // Each extra is read independently; one failed cast logs an error and keeps
                    // that field's old value without skipping the others.
                    mPactType = castExtra(extras_.get(key_));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDaysActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
        {
            String key_ = "mPaymentSource";
            if (extras_.containsKey(key_)) {
                try {
                    mPaymentSource = castExtra(extras_.get(key_));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDaysActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
        {
            String key_ = "mPool";
            if (extras_.containsKey(key_)) {
                try {
                    mPool = castExtra(extras_.get(key_));
                } catch (ClassCastException e) {
                    Log.e("SignUpPactDaysActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads extras, overwriting any field whose key it contains.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match restoreSavedState exactly, or the value is lost on restore.
        outState.putInt("mCommitmentDays", mCommitmentDays);
        outState.putInt("mCommitmentStakes", mCommitmentStakes);
        outState.putParcelable("mPactType", mPactType);
        outState.putParcelable("mPaymentSource", mPaymentSource);
        outState.putParcelable("mPool", mPool);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Missing int keys read back as 0, which onResume treats as "load from the model".
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
            mCommitmentStakes = savedInstanceState.getInt("mCommitmentStakes");
            mPactType = savedInstanceState.getParcelable("mPactType");
            mPaymentSource = savedInstanceState.getParcelable("mPaymentSource");
            mPool = savedInstanceState.getParcelable("mPool");
        }
    }

    /**
     * Fluent builder: each setter puts an extra under the key loadIntentExtras reads and returns
     * this, and get returns the one Intent being filled.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, SignUpPactDaysActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpPactDaysActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

        public SignUpPactDaysActivity_.IntentBuilder_ mPaymentSource(PaymentSourceModel mPaymentSource) {
            intent.putExtra("mPaymentSource", mPaymentSource);
            return this;
        }

        public SignUpPactDaysActivity_.IntentBuilder_ mPool(PoolModel mPool) {
            intent.putExtra("mPool", mPool);
            return this;
        }

    }

}
