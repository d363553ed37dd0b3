/*
 * Lets the user pick how many units a pact commits to with a plus/minus widget, shows an estimated
 * reward, and passes the choice on to a stakes screen. The SignUpPactDaysActivity_ subclass fills
 * the extras and state fields before onCreate, binds the views, and calls the setUp methods.
 * onCreate defaults the pact type to a gym pact and caches its maximum commitment. onResume seeds
 * days and stakes from the stored SignUpModel while they are still zero, and plus/minus clicks go
 * through setDaysInPact, which keeps days in 1..maxCommitment and refreshes the labels. The next
 * button saves the days and opens the regular or deductible stakes screen depending on the pool.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.PageIndicator;
import com.ralratra.android.view.PlusMinusWidget;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignUpPactDaysActivity extends BasePactActivity
        implements PlusMinusWidget.PlusMinusListener {

    // Extras
    protected PactType mPactType;
    protected PaymentSourceModel mPaymentSource;
    protected PoolModel mPool;

    // State
    protected int mCommitmentDays;
    protected int mCommitmentStakes;
    private int maxCommitment;

    // Views
    protected TextView mSubtitle;
    protected TextView mRewardsTextView;
    protected PageIndicator mPageIndicator;
    protected TextView mRateText;
    protected TextView mPromoText;
    protected PlusMinusWidget mDaysWidget;

    public static Intent obtainStartIntent(Context context, PactType pactType,
            PoolModel pool, PaymentSourceModel paymentSource) {

        // Goes through the subclass builder so the started activity is the one with views wired;
        // days are not passed and come from the model in onResume.
        return SignUpPactDaysActivity_.intent(context)
                .mPactType(pactType)
                .mPool(pool)
                .mPaymentSource(paymentSource)
                .get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback when neither an extra nor saved state supplied a pact type.
        if (mPactType == null){
            mPactType = new PactTypeGym();
        }

        // Cached once here; setDaysInPact clamps against it, so it has to be set before onResume
        // runs.
        maxCommitment = mPactType.getMaxCommitment();

        sGoogleAnalyticsTracker.setScreenName("/signup_pact_days");
        sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        // Zero means neither an extra nor saved state gave a value; a non-zero value survives
        // later resumes and is not reloaded.
        if (mCommitmentDays == 0){
            mCommitmentDays = signUpModel.getDaysCommitted(mPactType);
        }
        if (mCommitmentStakes == 0){
            mCommitmentStakes = signUpModel.getStakes();
        }

        setDaysInPact(mCommitmentDays);
        // setDaysInPact refreshes only when the clamped value changes, e.g. days already 3 stays
        // 3, so this call makes sure the labels are filled anyway.
        refreshPickersText();
    }

    protected void setUpPactType(){
        mSubtitle.setText(mPactType.getSignupDaysDetailRes());
    }

    protected void setUpWidget(){
        mDaysWidget.setListener(this);
        mDaysWidget.setNumberFormat("%d");

    }

    protected void setUpForExistingPaymentSource(){
        if (mPaymentSource != null) {
            // With an existing payment source, the indicator uses the shorter flow's page count
            // and the promo link is hidden.
            mPageIndicator.setNumPages(getResources().getInteger(R.integer.signup_num_pages_payment_source));
            mPromoText.setVisibility(View.GONE);
        }
        if (mPool != null && mPool.isDeductibleRewards()) {
            mRateText.setText(R.string.pool_banklink_prompt);
        } else {
            mRateText.setText(R.string.your_reward);
        }
    }

    protected void refreshPickersText(){
        mDaysWidget.setValue(mCommitmentDays);
        // Picks the plural form by count, so 1 and 3 can give different unit words.
        String units = getResources().getQuantityString(mPactType.getUnitNamePluralRes(), mCommitmentDays);
        mDaysWidget.setFooterText(units);



        BigDecimal rewardsPercentage;
        // Deductible pools use a fixed rate of 5 per day instead of the pact type's estimate.
        if (mPool != null && mPool.isDeductibleRewards()) {
            rewardsPercentage = new BigDecimal(5);
        } else {
            rewardsPercentage = mPactType.getRewardsEstimate();
        }

        // Rate times days, e.g. 5 × 4 = 20, formatted as "$20.00" with US currency rules whatever
        // the device locale is.
        BigDecimal rewardsEstimate= rewardsPercentage.multiply(new BigDecimal(getDaysInPact()));
        String rewardsEstimateString = NumberFormat.getCurrencyInstance(Locale.US).format(rewardsEstimate.doubleValue());
        mRewardsTextView.setText(rewardsEstimateString);

    }

    protected void underlineText(){
        ViewUtils.addUnderlineToView(mPromoText);
    }

    protected void setDaysInPact(int days){
        // Example with maxCommitment 7: minus at 1 gives 0, clamped back to 1; plus at 7 gives 8,
        // clamped to 7; neither changes the value, so no refresh happens.
        days = Math.max(days,1);
        days = Math.min(days,maxCommitment);

        if (mCommitmentDays != days){
            mCommitmentDays = days;

            refreshPickersText();
        }
    }

    protected int getDaysInPact(){
        return mCommitmentDays;
    }

    @Override
    public void plusClicked(PlusMinusWidget widget) {
        setDaysInPact(getDaysInPact() + 1);
    }

    @Override
    public void minusClicked(PlusMinusWidget widget) {
        setDaysInPact(getDaysInPact() - 1);
    }

    protected void nextButtonPressed(){
        // Adjust Tracking
        Map<String, String> params = new HashMap<>();
        params.put("activities committed", String.valueOf(mCommitmentDays));
        AdjustIo.trackEvent("vrsugu",params);

        // Save days to model
        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        // Days are persisted before the next screen starts, so returning to this flow later can
        // seed them from the model.
        signUpModel.setDaysCommitted(mCommitmentDays);
        Pact.dataManager.setSignUpDataModel(signUpModel, true);
        Intent startIntent = null;
        // A null or non-deductible pool goes to the regular stakes screen with the current stakes;
        // otherwise the deductible screen fixes stakes itself.
        if (mPool == null || !mPool.isDeductibleRewards()) {
            startIntent = SignUpPactStakesActivity.obtainStartIntent(
                    SignUpPactDaysActivity.this, mPactType, mCommitmentDays, mCommitmentStakes, mPool, mPaymentSource);
        } else {
            startIntent = SignUpPactDeductibleStakesActivity.obtainStartIntent(
                    SignUpPactDaysActivity.this, mPactType, mCommitmentDays, mPool, mPaymentSource);
        }
        startActivity(startIntent);
    }

    protected void promoClicked(){
        AdjustIo.trackEvent("6r31yl");
        // Only the pact type and days are forwarded; pool and payment source are not passed to the
        // promo screen.
        Intent startIntent = SignUpPromoActivity.obtainStartIntent(
                SignUpPactDaysActivity.this, mPactType, mCommitmentDays);
        startActivity(startIntent);
    }



}
