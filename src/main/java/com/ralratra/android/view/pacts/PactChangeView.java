/*
 * Fills the scheduled-change row, where the user adjusts a pact's committed days and stake with
 * two plus/minus widgets. buildWithPact seeds both widgets from the pact, attaches clamped step
 * listeners, and draws one faded activity circle per committed day. Each step rewrites the widget
 * value, refreshes the circles when the days change, and reports the current days and stake
 * together through onPactChanged. The description shows an existing break's text or a prompt to
 * schedule one, and is hidden for a health pact without a break; tapping it reports the break
 * pact.
 */
package com.ralratra.android.view.pacts;

import android.content.Context;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;

import java.util.Calendar;

public class PactChangeView extends PactListRow {
    protected PlusMinusWidget mDaysChanger;
    protected PlusMinusWidget mStakesChanger;
    protected WrappingLinearLayout mDaysWrapper;
    protected TextView mBreakText;

    /**
     * Holds the break pact from the last buildWithPact call; it is null when no break is scheduled
     * and is forwarded as-is on tap.
     */
    private PactModel breakPact;
    
    public PactChangeView(Context context) {
        super(context);
    }

    public static PactChangeView obtainInflatedView(Context context) {
        return PactChangeView_.build(context);
    }
    
    /**
     * Reports the pact type together with breakPact, which may be null.
     */
    protected void scheduleBreakClicked() {
        if (mListener != null) {
            mListener.onBreakSelected(mPact.getPactType(), breakPact);
        }
    }

    public void buildWithPact(PactModel pact, PactModel breakPact, Calendar today, PactInternalActionListener listener) {
        // super runs first so that mPact and mListener are set before anything below reads them.
        super.buildWithPact(pact, today, listener);
        
        this.breakPact = breakPact;
        
        int numDays = mPact.getDaysCommitted();
        final int unitNamePluralRes = mPact.getPactType().getUnitNamePluralRes();

        mDaysChanger.setNumberFormat("%d");
        mDaysChanger.setValue(numDays);
        // A quantity string makes the unit name agree with the count: 1 gives the singular form
        // and 3 the plural.
        mDaysChanger.setFooterText(getResources().getQuantityString(unitNamePluralRes, numDays));
        // Days step by 1 between 1 and the type's maximum. For example, with a maximum of 7, plus
        // at 7 yields 8, which is clamped back to 7.
        mDaysChanger.setListener(new ClampedStepListener(1, mPact.getPactType().getMaxCommitment(), 1) {
            @Override
            protected void setClampedValue(PlusMinusWidget widget, int value) {
                super.setClampedValue(widget, value);
                // Reads the values back from the widgets after clamping, so the reported days and
                // stake are the stored ones.
                int days = mDaysChanger.getValue();
                int stakes = mStakesChanger.getValue();
                mDaysChanger.setFooterText(getResources().getQuantityString(unitNamePluralRes, days));
                updateDayViews();
                if(mListener != null)
                    mListener.onPactChanged(mPact, days, stakes);
            }
        });
        // Draws the circles for the initial value; after this, only the days listener redraws
        // them.
        updateDayViews();

        mStakesChanger.setNumberFormat(getContext().getString(R.string.modify_stake_number_format));
        mStakesChanger.setValue(mPact.getStakes());
        mStakesChanger.setFooterText(mPact.getPactType().getPerMissedRes());
        // Health pacts get a read-only stake widget.
        mStakesChanger.setEditable(mPact.isHealthPact() ? false : true);
        // Stake steps by 5 within 5 to 50: plus at 50 stays at 50, minus at 5 stays at 5, and
        // minus at 20 gives 15.
        mStakesChanger.setListener(new ClampedStepListener(5, 50, 5) {
            @Override
            protected void setClampedValue(PlusMinusWidget widget, int value) {
                super.setClampedValue(widget, value);
                int days = mDaysChanger.getValue();
                int stakes = mStakesChanger.getValue();
                if(mListener != null)
                    mListener.onPactChanged(mPact, days, stakes);
            }
        });

        // A scheduled break always shows its own text, whatever the pact type.
        if (breakPact != null) {
            mBreakText.setVisibility(VISIBLE);
            mBreakText.setText(breakPact.getBreakText(getContext()));
        } else {
            if (mPact.isHealthPact()) {
                mBreakText.setVisibility(GONE);
            } else {
                mBreakText.setVisibility(VISIBLE);
                mBreakText.setText(R.string.schedule_break);
            }
        }
    }
    
    private void updateDayViews() {
        // Rebuilds from scratch: all old circles are dropped, then one empty, not-in-progress
        // circle is added per day, so 3 days yield 3 faded circles.
        mDaysWrapper.removeAllViews();
        
        int numDays = mDaysChanger.getValue();
        
        for (int i = 0; i < numDays; i++) {
            PactActivityView pav = PactActivityView.obtainInflatedView(getContext());
            pav.buildWithActivity(null, mPact.getPactType(), null, false);
            mDaysWrapper.addView(pav);
        }
    }
    
    /**
     * Adds step to the widget value or subtracts it, then clamps the result into minValue to
     * maxValue. Subclasses override setClampedValue to react after the clamp. Clamping only bounds
     * the result, so a starting value off the step grid stays off it; for example, stake 7 with
     * step 5 goes to 12, then 17.
     */
    private class ClampedStepListener implements PlusMinusWidget.PlusMinusListener {
        private int minValue;
        private int maxValue;
        private int step;
        
        public ClampedStepListener(int minValue, int maxValue, int step) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.step = step;
        }
        
        protected void setClampedValue(PlusMinusWidget widget, int value) {
            // max, then min: a value below minValue becomes minValue, and a value above maxValue
            // becomes maxValue.
            int clampedValue = Math.min(Math.max(value, this.minValue), this.maxValue);
            widget.setValue(clampedValue);
        }
        
        @Override
        public void plusClicked(PlusMinusWidget widget) {
            int value = widget.getValue() + step;
            setClampedValue(widget, value);
        }
        
        @Override
        public void minusClicked(PlusMinusWidget widget) {
            int value = widget.getValue() - step;
            setClampedValue(widget, value);
        }
    }

}
