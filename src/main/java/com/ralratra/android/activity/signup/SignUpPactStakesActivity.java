/*
 * Lets the user choose the amount staked on a new pact and then asks the server to create the
 * pact. The matching subclass fills the fields from extras or saved state, and this onCreate fills
 * any remaining gaps from stored sign-up data. The widget's plus and minus callbacks move the
 * stake in steps of 5 within 5 to 50. nextButtonPressed sends the create request, and
 * StakesPactCallback saves progress and the new pact on success, tracks an event, then may show a
 * success dialog or open the payment screen.
 */
package com.ralratra.android.activity.signup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.view.PageIndicator;
import com.ralratra.android.view.PlusMinusWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignUpPactStakesActivity
    extends BasePactActivity
    implements PlusMinusWidget.PlusMinusListener
{
    protected PageIndicator mPageIndicator;
    protected PlusMinusWidget mStakesWidget;
    protected TextView mMakePactText;
    protected TextView mHeaderText;
    protected TextView mDetailText;

    /**
     * These pact parameters are filled from the start intent or saved state. onCreate makes
     * mPactType non-null, and setUpWidget depends on that.
     */
    protected PactType mPactType;
    protected int mCommitmentDays;
    protected int mCommitmentStakes;
    protected PoolModel mPool;
    protected PaymentSourceModel mPaymentSource;

    /**
     * Builds the intent through the subclass builder, so the started activity is
     * SignUpPactStakesActivity_, the class that copies these extras into the fields below.
     */
    public static Intent obtainStartIntent(Context context, PactType pactType, int daysCommitted, int stakes, PoolModel pool, PaymentSourceModel paymentSource)
    {
        return SignUpPactStakesActivity_.intent(context)
            .mPactType(pactType)
            .mCommitmentDays(daysCommitted)
            .mCommitmentStakes(stakes)
            .mPool(pool)
            .mPaymentSource(paymentSource)
            .get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing type defaults to the gym pact type, so getDaysCommitted below and setUpWidget
        // always receive a type.
        if (mPactType == null)
        {
            mPactType = new PactTypeGym();
        }

        // Fall back to the stored sign up data for values not passed in
        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        // Zero counts as not set, so an explicit 0 from the intent or saved state is also replaced
        // by the stored sign-up value.
        if (mCommitmentDays == 0)
        {
            mCommitmentDays = signUpModel.getDaysCommitted(mPactType);
        }
        if (mCommitmentStakes == 0)
        {
            mCommitmentStakes = signUpModel.getStakes();
        }

        // Analytics
        sGoogleAnalyticsTracker.setScreenName("/signup_pact_stakes");
        sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This calls this class's own private refreshStakes, which only pushes mCommitmentStakes
        // into the widget. Private methods are not overridden, so the subclass's same-named method
        // that binds views is not the one run here.
        refreshStakes();
    }

    /**
     * Needs mStakesWidget bound and mPactType non-null. It also registers this activity as the
     * listener, so plusClicked and minusClicked fire only after this call.
     */
    protected void setUpWidget()
    {
        mStakesWidget.setListener(this);
        mStakesWidget.setFooterText(mPactType.getPerMissedRes());
        mStakesWidget.setNumberFormat(getString(R.string.stakes_widget_number_text));
    }

    protected void setTexts()
    {
        mHeaderText.setText(R.string.signup_stakes_header);
        mDetailText.setText(R.string.signup_stakes_detail);
        mMakePactText.setText(R.string.signup_choice_header);
    }

    protected void changeProgressIfNecessary()
    {
        // The page count changes only when a payment source exists, and then it takes the
        // signup_flow_length_previous_pact integer resource; otherwise the indicator keeps its
        // value.
        if (mPaymentSource != null)
        {
            mPageIndicator.setNumPages(getResources().getInteger(R.integer.signup_flow_length_previous_pact));
        }

    }

    private void refreshStakes()
    {
        // Shows the stored value without clamping, so a start value of 100 is displayed as 100
        // until the first plus or minus press.
        mStakesWidget.setValue(mCommitmentStakes);
    }

    void setCommitmentStakes(int value)
    {
        // Clamps to the range 5 to 50. At 50, plus asks for 55 and stays at 50; at 5, minus asks
        // for 0 and stays at 5; a start value of 100 drops straight to 50 on minus, since 95 is
        // clamped.
        mCommitmentStakes = Math.min(Math.max(value, 5), 50);
        refreshStakes();
    }

    @Override
    public void plusClicked(PlusMinusWidget widget)
    {
        setCommitmentStakes(mCommitmentStakes + 5);
    }

    @Override
    public void minusClicked(PlusMinusWidget widget)
    {
        setCommitmentStakes(mCommitmentStakes - 5);
    }

    public void nextButtonPressed(View view)
    {
        try
        {
            PactRequestManager requestManager = new PactRequestManager(this);
            requestManager.createPact(mCommitmentDays,
                mCommitmentStakes,
                mPactType,
                mPool,
                mPaymentSource,
                true,
                getPactCallback());
        }
        catch (BadAuthTokenException e)
        {
            // A BadAuthTokenException from building the manager or the request goes to the
            // fatal-error dialog instead of the callback.
            FatalExceptionHandler.showFatalExceptionDialog(this, e);
        }
    }

    protected PactCallback<PactResponse.Pact> getPactCallback()
    {
        // Protected, so a subclass can supply its own handling for the same request.
        return new StakesPactCallback();
    }

    private class StakesPactCallback
        extends PactCallback
    {
        @Override
        public void callback(String url, Object pactObject, AjaxStatus status)
        {
            // The raw PactCallback passes an Object, which is cast here to the pact response type.
            handleResponse(url, (PactResponse.Pact) pactObject, status);
        }

        public void handleResponse(String url, PactResponse.Pact pact, AjaxStatus status)
        {

            // The base callback runs first, before any validation or navigation below.
            super.callback(url, pact, status);

            // This result gates the sign-up and user-model updates and the success dialog.
            boolean responseOk = new PactResponseValidator(SignUpPactStakesActivity.this).validateSafely(pact, status);

            if (responseOk)
            {
                // Update signup progress
                SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
                // Records progress 2 together with the committed days and stakes before the model
                // is saved.
                signUpModel.setProgress(2);
                signUpModel.setDaysCommitted(mCommitmentDays);
                signUpModel.setStakes(mCommitmentStakes);
                Pact.dataManager.setSignUpDataModel(signUpModel, true);

                // Update user model
                ArrayList<PactModel> list = new ArrayList<PactModel>();
                list.add(pact.getPact());
                UserModel userModel = Pact.dataManager.getUserModel();
                // The user's current pacts are replaced by a one-item list holding only the new
                // pact.
                userModel.setCurrentPacts(list);
                Pact.dataManager.updateUserModel(userModel);
            }
            Map<String, String> jsonParams = new HashMap<String, String>();
            jsonParams.put("stakes committed", String.valueOf(mCommitmentStakes));
            // Tracked whether or not the response validated; the stake is sent as a string, such
            // as "25".
            AdjustIo.trackEvent("5cu8wc", jsonParams);


            // Route to payment
            // Previous payment source exists, so the pact was created with it
            if (mPaymentSource != null)
            {
                // Shown only when the response validated; the pact request already carried the
                // existing payment source.
                if (!responseOk)
                {
                    return;
                }
                // The OK button gets a listener built with this activity and false, and the dialog
                // is the only way onward in this branch.
                AlertDialog.Builder builder = new AlertDialog.Builder(SignUpPactStakesActivity.this);
                builder.setTitle(R.string.payment_source_alert_dialog_success_title);
                builder.setMessage(R.string.payment_source_alert_dialog_create_pact_success_message);
                builder.setPositiveButton(2131099850,
                    new SignUpPaymentActivity.OKButtonListener(SignUpPactStakesActivity.this, false));
                builder.show();
            }
            // User has no prior payment source, so route them to select one
            else if (status.getCode() != AjaxStatus.NETWORK_ERROR)
            {
                // Reached when no payment source was passed and the status is not a network error.
                // responseOk is not checked here, so a response that failed validation for another
                // reason still opens the payment screen with the days and stakes.
                startActivity(SignUpPaymentActivity.obtainStartIntent(SignUpPactStakesActivity.this,
                    mPactType,
                    mCommitmentDays,
                    mCommitmentStakes));
            }
        }
    }


}
