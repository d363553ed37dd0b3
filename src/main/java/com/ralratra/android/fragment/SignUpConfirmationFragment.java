/*
 * A confirmation screen that shows the chosen pact type's icon, a day count with its plural unit,
 * and a dollar stake. newInstance returns the SignUpConfirmationFragment_ subclass and sets the
 * three values directly on its fields. After binding views, that subclass calls setUpConfirmation
 * and then addBackgroundClickListeners. Tapping the yes button or the background space pops the
 * fragment, and the trial button opens a notice dialog.
 */
package com.ralratra.android.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.android.R;
import com.ralratra.android.activity.signup.SignUpPaymentActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.pact.PactType;

public class SignUpConfirmationFragment
    extends BasePactFragment
{

    protected TextView mDays;
    protected TextView mDaysText;
    protected TextView mStakes;
    protected TextView mTitle;
    protected View mBackground;
    protected View mBackgroundSpace;
    protected View mTrialButton;
    /**
     * Assigned only in newInstance. If it is null, setUpConfirmation shows an error toast instead
     * of filling in the views.
     */
    private PactType pactType;
    private int days;
    private int stakes;

    public static SignUpConfirmationFragment newInstance(PactType pactType, int days, int stakes) {
        SignUpConfirmationFragment signUpConfirmationFragment = new SignUpConfirmationFragment_();
        signUpConfirmationFragment.pactType = pactType;
        signUpConfirmationFragment.days = days;
        signUpConfirmationFragment.stakes = stakes;
        return signUpConfirmationFragment;
    }

    protected void addBackgroundClickListeners() {
        // Giving the card its own no-op click listener consumes taps on it, so they do not fall
        // through to views behind it.
        mBackground.setOnClickListener(
            new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Do nothing
                }

            }
        );
        mBackgroundSpace.setOnClickListener(
            new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap on the space around the card closes this screen.
                    popFromBackStack(getFragmentManager());
                }

            }
        );
    }

    protected void setUpConfirmation() {
        if (pactType == null) {
            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        } else {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(pactType.getDarkIconResource(), 0, 0, 0);
            mDays.setText(String.valueOf(days));
            // The plural form is chosen by days. For example, with English resources days 1
            // selects the "one" string and 5 selects the "other" string.
            mDaysText.setText(getResources().getQuantityString(pactType.getUnitNamePluralRes(), days));
            // stakes is passed as the integer format argument of the dollar-amount string.
            mStakes.setText(getString(R.string.dollar_amount, stakes));
        }
    }

    protected void yesClicked() {
        popFromBackStack(getFragmentManager());
    }

	/**
	 * The dialog offers only an OK button, handled by SignUpPaymentActivity.OKButtonListener with
	 * its flag set to true.
	 */
	protected void trialClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.attention_exclamation);
		builder.setMessage(R.string.past_trial_verbiage);
		builder.setPositiveButton(R.string.ok, new SignUpPaymentActivity.OKButtonListener(getActivity(), true));
		builder.show();
	}

}
