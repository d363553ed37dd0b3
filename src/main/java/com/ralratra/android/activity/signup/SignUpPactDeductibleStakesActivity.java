/*
 * Stakes screen for pools with deductible rewards, built on SignUpPactStakesActivity. It is always
 * launched with stakes of 5, shows them in a read-only widget, swaps the header and detail texts,
 * and sets the page indicator from the payment-source page count. getPactCallback supplies
 * DeductibleStakesCallback, which, after a response that passes validation, stores progress, days
 * and stakes in the SignUpModel, replaces the user's current pacts with the returned pact, tracks
 * an event and finishes signup through SignUpPaymentActivity.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignUpPactDeductibleStakesActivity extends SignUpPactStakesActivity {
    // Views
    protected Button mButton;

    public static Intent obtainStartIntent(Context context, PactType pactType, int numDays,
            PoolModel pool, PaymentSourceModel paymentSource) {

        // Stakes are fixed at 5 from this entry point, matching the flat rate of 5 that the days
        // screen shows for deductible pools.
        return SignUpPactDeductibleStakesActivity_.intent(context)
                .mPactType(pactType)
                .mCommitmentDays(numDays)
                .mCommitmentStakes(5)
                .mPool(pool)
                .mPaymentSource(paymentSource)
                .get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The gym default is applied only after super.onCreate returns.
        if (mPactType == null){
            mPactType = new PactTypeGym();
        }

        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        // Zero means no extra or restored value arrived, so the stored model supplies the days.
        if (mCommitmentDays == 0){
            mCommitmentDays = signUpModel.getDaysCommitted(mPactType);
        }

        sGoogleAnalyticsTracker.setScreenName("/signup_pact_stakes_health");
        sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void changeButtonText() {
        mButton.setText(R.string.signup_button_create_pact);
    }

    @Override
    protected void setUpWidget() {
        super.setUpWidget();
        // Shows the fixed stakes and turns off editing, so mCommitmentStakes keeps the value it
        // arrived with.
        mStakesWidget.setValue(mCommitmentStakes);
        mStakesWidget.setEditable(false);
    }

    @Override
    protected void setTexts() {
        mHeaderText.setText(R.string.deductible_stakes_header_text);
        mDetailText.setText(R.string.deductible_stakes_detail_text);
        mMakePactText.setText(R.string.deductible_make_pact_detail_text);
    }

    @Override
    protected void changeProgressIfNecessary() {
        // Sets the page count from the payment-source value every time, without checking
        // mPaymentSource.
        mPageIndicator.setNumPages(getResources().getInteger(R.integer.signup_num_pages_payment_source));
    }

    @Override
    protected PactCallback<PactResponse.Pact> getPactCallback() {
        return new DeductibleStakesCallback();
    }

    private class DeductibleStakesCallback extends PactCallback {
        @Override
        public void callback(String url, Object iJson, AjaxStatus status) {
            // The response arrives as a plain Object and is cast here; a different type would
            // throw ClassCastException before handleResponse runs.
            PactResponse.Pact response = (PactResponse.Pact) iJson;
            handleResponse(url, response, status);
        }

        public void handleResponse(String url, PactResponse.Pact pactResponse, AjaxStatus status) {
            // The base callback handling runs first, before validation.
            super.callback(url, pactResponse, status);

            boolean isSuccessful = new PactResponseValidator(SignUpPactDeductibleStakesActivity.this).validateSafely(pactResponse,status);

            // On failed validation nothing is saved and signup is not finished.
            if (isSuccessful){
                SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
                // Progress, days and stakes are written together and persisted in a single
                // setSignUpDataModel call.
                signUpModel.setProgress(2);
                signUpModel.setDaysCommitted(mCommitmentDays);
                signUpModel.setStakes(mCommitmentStakes);
                Pact.dataManager.setSignUpDataModel(signUpModel, true);

                // A one-element list, so the returned pact replaces every current pact on the user
                // model.
                ArrayList<PactModel> pactModels = new ArrayList<>();
                PactModel pactModel = pactResponse.getPact();
                pactModels.add(pactModel);
                UserModel userModel = Pact.dataManager.getUserModel();
                userModel.setCurrentPacts(pactModels);
                Pact.dataManager.updateUserModel(userModel);

                // Adjust Tracking
                Map<String, String> params = new HashMap<>();
                params.put("stakes committed", String.valueOf(mCommitmentStakes));
                AdjustIo.trackEvent("5cu8wc",params);
                SignUpPaymentActivity.finishSignup(SignUpPactDeductibleStakesActivity.this, false, true);
            }
        }
    }

}
