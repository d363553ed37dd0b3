/*
 * Fills the scheduled-break row of the pact list after PactListRow has set up the shared header. A
 * non-health pact with an end date shows safety-net text naming the day after the end date. A
 * health pact with an end date shows its end text, and any other pact shows the generic break
 * description. Tapping the row reports the pact and its type to the listener.
 */
package com.ralratra.android.view.pacts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PactBreakView extends PactListRow {
    protected TextView mTitle;

    protected TextView mBreakText;

    public static PactBreakView obtainInflatedView(Context context) {
        return PactBreakView_.build(context);
    }
    
    public PactBreakView(Context context) {
        super(context);
    }
    
    @Override
    public void buildWithPact(PactModel pact, Calendar today, PactInternalActionListener listener) {
        super.buildWithPact(pact, today, listener);

        Resources res = getResources();
        SimpleDateFormat format = DateFormatter.getFormat(getContext(), DateFormatter.FormatType.MONTH_DAY);

        //This is the part that can be different depending on the pact type:
        Calendar safetyNetEndDate = mPact.getEndDate();
        // Example: an end date on day N is shown as day N+1 in the description.
        if (safetyNetEndDate != null && !mPact.isHealthPact()) {
            safetyNetEndDate.add(Calendar.DAY_OF_YEAR, 1);
            mTitle.setText(R.string.link_safety_net);
            // Clears any compound drawable, because the other branch puts a lightning icon on this
            // same title.
            mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // isCurrent picks between the current and the future wording; both receive the same
            // formatted date.
            if (mPact.isCurrent()) {
                mBreakText.setText(res.getString(R.string.scheduled_safety_net_end_current, format.format(safetyNetEndDate.getTime())));
            } else {
                mBreakText.setText(res.getString(R.string.scheduled_safety_net_end_future, format.format(safetyNetEndDate.getTime())));
            }
        } else {
            mTitle.setText(R.string.to_break);
            mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lightning_grey, 0, 0, 0);
            // Only health pacts with an end date get the dated text; any other pact falling into
            // this branch shows the fixed break description.
            if (mPact.isHealthPact() && safetyNetEndDate != null) {
                safetyNetEndDate.add(Calendar.DAY_OF_YEAR, 1);
                mBreakText.setText(res.getString(R.string.scheduled_health_pact_end_current, format.format(safetyNetEndDate.getTime())));
            } else {
                mBreakText.setText(R.string.scheduled_break_description);
            }
        }


        // The listener is read at tap time, so a null mListener simply ignores the tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBreakSelected(mPact.getPactType(), mPact);
                }
            }
        });
    }
}
