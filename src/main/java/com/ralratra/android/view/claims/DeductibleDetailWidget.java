/*
 * Shows deductible figures in the circular status widget one amount at a time, with a
 * DeductibleStatusView as the progress part. setDeductibleInfo stores the model and calls
 * updateView, which passes the model to the progress view, hides the title, and writes the amount,
 * label and color for the current view state. Unlike the claim widget, this class keeps the view
 * state itself, and each click advances it and redraws. Every constructor fetches the number
 * format from DeductibleCompositeModel.
 */
package com.ralratra.android.view.claims;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralratra.android.R;
import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.CircularStatusAndProgressWidget;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class DeductibleDetailWidget extends CircularStatusAndProgressWidget<DeductibleStatusView> implements View.OnClickListener {

    /**
     * Must be set before the first click, because updateView dereferences it without a check.
     */
    private DeductibleCompositeModel deductible;

    private DeductibleViewState viewState = DeductibleViewState.TOTAL_EARNED;

    /**
     * Clicks walk TOTAL_EARNED, OVERALL_DEDUCTIBLE, REMAINING_DEDUCTIBLE and TOTAL_CLAIMS, after
     * which (3+1)%4 = 0 wraps back to TOTAL_EARNED.
     */
    private enum DeductibleViewState{
        TOTAL_EARNED,
        OVERALL_DEDUCTIBLE,
        REMAINING_DEDUCTIBLE,
        TOTAL_CLAIMS;

        public DeductibleViewState getNext(){
            return values()[(this.ordinal()+1)%values().length];
        }
    }
    private NumberFormat numberFormat;

    public DeductibleDetailWidget(Context context) {
        super(context);
        initNumberFormat();
    }

    public DeductibleDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNumberFormat();
    }

    /**
     * Each constructor calls this after super returns, so numberFormat is set before any
     * updateView call made through this class's methods.
     */
    private void initNumberFormat(){
        numberFormat = DeductibleCompositeModel.getNumberFormat();
    }

    public DeductibleDetailWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNumberFormat();
    }

    public void setDeductibleInfo(DeductibleCompositeModel deductible) {
        this.deductible = deductible;

        updateView();
    }

    /**
     * Makes the whole widget the click target; onClick ignores which view was passed in.
     */
    protected void addClickListener() {
        setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // The state advances before the redraw, so the first tap moves the display from
        // TOTAL_EARNED to OVERALL_DEDUCTIBLE.
        viewState = viewState.getNext();
        updateView();
    }

    @Override
    protected DeductibleStatusView instantiateProgressWidget() {
        return DeductibleStatusView_.build(getContext());
    }

    /**
     * Runs after the base class attaches the progress widget and sets the inner ring to white
     * once.
     */
    @Override
    protected void afterProgressInjected() {
        super.afterProgressInjected();
        ((GradientDrawable) mInnerRing.getBackground()).setColor(Color.WHITE);
    }

    private void updateView() {
        mProgressWidget.setDeductibleInfo(deductible);


        // Only the title's visibility is changed here; the progress text and subtitle keep the
        // visibility they already have.
        mTitle.setVisibility(GONE);

        BigDecimal displayVal;
        int textColor;
        int labelRes;
        switch (viewState) {
            case TOTAL_EARNED:
                displayVal = deductible.getTotalEarned();
                labelRes = R.string.label_deductible_total_earned;
                // textColor holds a color resource id, which is resolved through r only when
                // applied below.
                textColor = R.color.grayLight;
                break;
            case OVERALL_DEDUCTIBLE:
                displayVal = deductible.getEffectiveDeductible();
                labelRes = R.string.label_deductible_overall;
                textColor = R.color.primary;
                break;
            case REMAINING_DEDUCTIBLE:
                displayVal = deductible.getRemainingDeductible();
                labelRes = R.string.label_deductible_remaining;
                textColor = R.color.green;
                break;
            case TOTAL_CLAIMS:
            // default shares the TOTAL_CLAIMS branch, so the compiler sees displayVal, labelRes
            // and textColor definitely assigned.
            default:
                displayVal = deductible.getTotalClaims();
                labelRes = R.string.label_deductible_claims;
                textColor = R.color.menu_recent_sessions;
                break;
        }

        ViewUtils.setTextWithDecimalSuperScript(mProgressText, displayVal, numberFormat);
        mProgressText.setTextColor(r.getColor(textColor));
        mProgressSubtitle.setText(labelRes);
    }
}
