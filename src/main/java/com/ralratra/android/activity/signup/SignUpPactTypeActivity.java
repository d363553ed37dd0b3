/*
 * Shows a pact type picker in a fragment. When a type is chosen, it saves the type in the sign-up
 * data and starts the days screen for a result. The offered types come from the pool when one was
 * passed in, otherwise from all types. A back stack listener, registered in onCreate and removed
 * in onDestroy, finishes the activity when the stack empties while no type choice is pending.
 * onActivityResult clears that pending choice.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.fragment.SelectPactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.view.PageIndicator;

import java.util.HashMap;
import java.util.Map;

public class SignUpPactTypeActivity
        extends BasePactActivity
        implements SelectPactFragment.PactSelectedListener {

    protected PageIndicator mPageIndicator;
    protected PaymentSourceModel mPaymentSource;
    protected PoolModel mPool;

    private SelectPactFragment pactFragment;
    /**
     * Non-null only between a selection and the result coming back; the back stack listener reads
     * it.
     */
    private PactType selectedPactType = null;

    /**
     * Starts the screen with no pool and no payment source, so the picker offers PactType.all().
     */
    public static Intent obtainStartIntent(Context context) {
        return obtainStartIntent(context, null, null);
    }

    public static Intent obtainStartIntent(Context context, PoolModel pool, PaymentSourceModel paymentSource) {
        return SignUpPactTypeActivity_.intent(context)
                .mPool(pool)
                .mPaymentSource(paymentSource)
                .get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is built on every onCreate with this activity as its listener.
        pactFragment = SelectPactFragment.newInstance(mPool != null ? mPool.getAllowablePactTypes() : PactType.all(), null, this);
        // A recreated activity drops the restored copy, which has lost its listener.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The picker lives in fragment_holder on the back stack, so emptying that stack is what
        // the listener below treats as leaving the screen.
        FragmentHelper.pushToBackStack(getSupportFragmentManager(),
                pactFragment,
                FragmentHelper.FragmentBranch.NONE,
                R.id.fragment_holder,
                "com.ralratra.android.fragment.SelectPactFragment",
                -1,
                -1);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its codes, clears the pending choice, so a later empty
        // back stack finishes the activity.
        selectedPactType = null;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the listener, which calls finish and reads
        // pactFragment, stops running for this instance.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void pactTypeSelected(PactType pactType) {
        // Set before the next screen starts, so a back stack that empties in the meantime does not
        // finish this activity.
        selectedPactType = pactType;
        // Remember the selected type in the sign up data
        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        signUpModel.setPactType(pactType);
        Pact.dataManager.setSignUpDataModel(signUpModel, true);

        // Event for Adjust
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("pact type", String.valueOf(pactType.getType()));
        AdjustIo.trackEvent("thjsq6", jsonParams);

        // Go to next screen.
        startActivityForResult(SignUpPactDaysActivity.obtainStartIntent(this, pactType, mPool, mPaymentSource), 1);
    }

    protected void changeProgressIfNecessary() {
        // Shorter flow when a payment source already exists
        if (mPaymentSource != null) {
            mPageIndicator.setNumPages(getResources().getInteger(R.integer.signup_flow_length_previous_pact));
        }
    }

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // An empty stack closes the screen unless a type choice is pending; a non-empty stack
            // restyles the picker's header_text.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (selectedPactType == null) {
                    finish();
                }
            } else {
                // Restyle the header once another fragment is on the stack
                View containerView = pactFragment.getView();
                // Only done while the picker fragment still has a view; the lookup expects that
                // view to contain header_text.
                if (containerView != null) {
                    TextView textView = (TextView) containerView.findViewById(R.id.header_text);
                    textView.setTextAppearance(SignUpPactTypeActivity.this, R.style.SignUp_Transparent);
                }
            }
        }
    };
}
