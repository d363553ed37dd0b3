/*
 * Subclass of SignUpGiftCardActivity that supplies its layout, view lookups, click wiring, intent
 * extras and saved-state handling. onCreate first copies the pact type and commitment days from
 * the launching intent, then overwrites them from a saved bundle if there is one, so restored
 * values win over extras. Setting the content view runs initViews, which binds the two text views,
 * sends next-button clicks to createPact and link clicks to openPaymentScreen, then calls
 * showCommitmentDays and underlineLink. Callers build the launch intent through IntentBuilder_,
 * whose extra keys match the ones read back here.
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
import com.ralratra.android.model.pact.PactType;

public final class SignUpGiftCardActivity_
    extends SignUpGiftCardActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mPactType and mCommitmentDays already hold extra or
        // restored values when the superclass onCreate executes.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_giftcard);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        loadIntentExtras();
        restoreSavedState(savedInstanceState);
    }

    private void initViews() {
        linkText = ((TextView) findViewById(R.id.link_text_view));
        daysText = ((TextView) findViewById(R.id.days_text_view));
        {
            View view = findViewById(R.id.next_button);
            // A layout without this id gets no listener instead of a NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpGiftCardActivity_.this.createPact();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.link_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpGiftCardActivity_.this.openPaymentScreen();
                    }

                }
                );
            }
        }
        // These run only after linkText and daysText are assigned above, and run again on every
        // setContentView call.
        showCommitmentDays();
        underlineLink();
    }

    /**
     * Every setContentView overload calls initViews, so views are re-bound and listeners
     * reattached whenever the content view is replaced.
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
        // Below SDK level 5, a first, non-repeated back key press is routed to onBackPressed by
        // hand; the event is still passed on to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static SignUpGiftCardActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpGiftCardActivity_.IntentBuilder_(context);
    }

    /**
     * The cast is unchecked inside this method, so a mismatched extra surfaces as a
     * ClassCastException at the assignment in loadIntentExtras, where it is caught.
     */
    private<T >T castExtra(Object o) {
        return ((T) o);
    }

    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, both fields keep whatever values they already hold.
        if (extras_ == null) {
            return ;
        }
        {
            String key_ = "mPactType";
            if (extras_.containsKey(key_)) {
                try {
                    mPactType = castExtra(extras_.get(key_));
                } catch (ClassCastException e) {
                    Log.e("SignUpGiftCardActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
        {
            String key_ = "mCommitmentDays";
            if (extras_.containsKey(key_)) {
                try {
                    mCommitmentDays = castExtra(extras_.get(key_));
                } catch (ClassCastException e) {
                    Log.e("SignUpGiftCardActivity_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras, so any key present in the new intent
        // overwrites the matching field.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match restoreSavedState; renaming one without the other loses the value
        // on restore.
        outState.putInt("mCommitmentDays", mCommitmentDays);
        outState.putParcelable("mPactType", mPactType);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A missing key yields 0 here, the same as an unset int field.
            mCommitmentDays = savedInstanceState.getInt("mCommitmentDays");
            mPactType = savedInstanceState.getParcelable("mPactType");
        }
    }

    /**
     * Fluent builder: each setter stores an extra under the key loadIntentExtras reads and returns
     * this, and get returns the one Intent it has been filling.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, SignUpGiftCardActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public SignUpGiftCardActivity_.IntentBuilder_ mPactType(PactType mPactType) {
            intent.putExtra("mPactType", mPactType);
            return this;
        }

        public SignUpGiftCardActivity_.IntentBuilder_ mCommitmentDays(int mCommitmentDays) {
            intent.putExtra("mCommitmentDays", mCommitmentDays);
            return this;
        }

    }

}
