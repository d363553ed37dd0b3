/*
 * Shows one claim in the circular status widget, with a ClaimStatusView drawing the rings and the
 * text area showing either the claim's state or an amount. setClaim stores the claim and calls
 * updateView. updateView first passes the claim to the progress view and then switches on the
 * numeric status: 0 and 1 show only a title, and 2 shows a US-dollar amount chosen by the progress
 * view's view state. A click cycles that state on the progress view and runs updateView again, so
 * the text and the rings change together.
 */
package com.ralratra.android.view.claims;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralratra.android.R;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.CircularStatusAndProgressWidget;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class ClaimDetailWidget extends CircularStatusAndProgressWidget<ClaimStatusView> implements View.OnClickListener {

    /**
     * Must be set before any click, because updateView dereferences it without a check.
     */
    private ClaimModel claim;

    public ClaimDetailWidget(Context context) {
        super(context);
    }

    public ClaimDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClaimDetailWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClaim(ClaimModel claim) {
        this.claim = claim;
        updateView();
    }

    /**
     * Runs once after the base class attaches the progress widget and tints the inner ring
     * gray_transparent; later claim changes do not alter this color.
     */
    @Override
    protected void afterProgressInjected() {
        super.afterProgressInjected();
        ((GradientDrawable) mInnerRing.getBackground()).setColor(r.getColor(R.color.gray_transparent));
    }

    @Override
    protected ClaimStatusView instantiateProgressWidget() {
        return ClaimStatusView_.build(getContext());
    }

    /**
     * Called by the generated subclass during view injection; no click listener is set before
     * that.
     */
    protected void addClickListener(){
        setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The progress view owns the view state, and updateView reads it back through
        // getViewState. Taps cycle TOTAL, PLAN, USER and back to TOTAL; for status 0 or 1 the
        // state still advances, but nothing visible depends on it.
        mProgressWidget.cycleViewState();
        updateView();
    }

    private void updateView(){
        // Used as-is only for the PLAN amount; the USER and default branches override it.
        int textColorRes = R.color.primary;
        mProgressWidget.setClaim(claim);
        // A status other than 0, 1 or 2 matches no case, so the text views keep what they showed
        // before.
        switch(claim.getStatus()){
            case 0:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_claim_imported);
                mTitle.setTextColor(r.getColor(R.color.gray));
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                break;
            case 1:
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(R.string.label_claim_processing);
                mTitle.setTextColor(r.getColor(R.color.primary));
                mProgressText.setVisibility(GONE);
                mProgressSubtitle.setVisibility(GONE);
                break;
            case 2:
                mTitle.setVisibility(GONE);
                mProgressText.setVisibility(VISIBLE);
                // Amounts are formatted as US-dollar currency whatever the device locale.
                NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
                mProgressSubtitle.setVisibility(VISIBLE);
                mProgressSubtitle.setTextColor(r.getColor(R.color.grayDark));

                BigDecimal displayVal;
                int labelRes;

                // The default branch covers TOTAL. For example, a tap from TOTAL to PLAN switches
                // the number from getTotalBill in grayLight to getPlanPays in primary.
                switch (mProgressWidget.getViewState()) {
                    case PLAN:
                        displayVal = claim.getPlanPays();
                        labelRes = R.string.label_claim_plan_payment;
                        break;
                    case USER:
                        displayVal = claim.getUserPays();
                        labelRes = R.string.label_claim_user_payment;
                        textColorRes = R.color.gray;
                        break;
                    default:
                        displayVal = claim.getTotalBill();
                        labelRes = R.string.label_claim_total;
                        textColorRes = R.color.grayLight;
                }

                ViewUtils.setTextWithDecimalSuperScript(mProgressText, displayVal, numberFormat);
                mProgressText.setTextColor(r.getColor(textColorRes));
                mProgressSubtitle.setText(labelRes);
                break;
        }
    }
}
