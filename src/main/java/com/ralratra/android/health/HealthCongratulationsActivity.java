/*
 * Lets the user move on from a health congratulation screen, either into the sign-up pact flow or,
 * outside sign-up, through a pact type picker and an add-pact form pushed onto the back stack.
 * Once a pact has been added and the back stack empties, the activity finishes with RESULT_OK.
 */
package com.ralratra.android.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.activity.signup.SignUpPactTypeActivity;
import com.ralratra.android.fragment.AddPactFragment;
import com.ralratra.android.fragment.SelectPactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;

public class HealthCongratulationsActivity extends BasePactActivity implements AddPactFragment.PactAddedListener, SelectPactFragment.PactSelectedListener {

    protected boolean mIsInSignup;

	protected PoolModel mPool;

	protected PaymentSourceModel mPaymentSource;

	 /**
	  * Set by the pactAdded callback and read by the back stack listener.
	  */
	 private boolean pactAdded = false;

	public static Intent obtainStartIntent(Context ctx, boolean isInSignup, PoolModel pool, PaymentSourceModel payment) {
		return HealthCongratulationsActivity_.intent(ctx).mIsInSignup(isInSignup).mPool(pool).mPaymentSource(payment).get();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
			public void onBackStackChanged() {		                
		                // Both conditions are needed: backing out of the fragments without adding
		                // a pact leaves the activity open.
		                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && pactAdded) {
		                    setResult(Activity.RESULT_OK);
		                    finish();
		                }
		            }
        });
	}

	protected void nextClicked() {
        // During sign-up a new activity is started with the pool and payment source; otherwise the
        // pool's allowed pact types feed the picker, whose choice comes back through
        // pactTypeSelected.
        if (mIsInSignup) {
            startActivity(SignUpPactTypeActivity.obtainStartIntent(this, mPool, mPaymentSource ));
        } else {
        	SelectPactFragment.newInstance(mPool.getAllowablePactTypes(), mPool.getDescriptionRes(), this).pushToBackStack(
        			getSupportFragmentManager(), FragmentHelper.FragmentBranch.ADD_PACT, SelectPactFragment.class.getName(), -1, -1);
        }
	}

	@Override
	public void pactTypeSelected(PactType pactType) {
		AddPactFragment.newInstance(pactType, mPool, mPaymentSource, this).pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.ADD_PACT,
				AddPactFragment.class.getName(), -1, -1);
	}

	@Override
	public void pactAdded(PactModel pact) {
		pactAdded = true;
	}
}
