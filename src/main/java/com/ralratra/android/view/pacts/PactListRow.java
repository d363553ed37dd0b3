/*
 * Base class for pact list rows. It holds the pact and the listener and fills the shared header of
 * type icon, type name and edit toggle. Subclasses call buildWithPact first and then fill their
 * own views. Taps on the icon, name or edit text all report onPactEditTapped.
 */
package com.ralratra.android.view.pacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;

import java.util.Calendar;

public abstract class PactListRow extends RelativeLayout {
    protected PactInternalActionListener mListener;
    
    protected PactModel mPact;
    
    protected ImageView mTypeIcon;
    
    protected TextView mTypeText;
    
    protected TextView mEditText;
    
    public PactListRow(Context context) {
        super(context);
    }
    
    protected void editClicked() {
        // No null check here, so buildWithPact must have set a listener before any header tap.
        mListener.onPactEditTapped(mPact);
    }
    
    protected void typeTextClicked() {
        this.editClicked();
    }

    protected void typeIconClicked() {
        this.editClicked();
    }

    protected void buildWithPact(PactModel pact, Calendar today, PactInternalActionListener listener) {
        this.mPact = pact;
        this.mListener = listener;
        
        PactType pactType = mPact.getPactType();        
        mTypeIcon.setImageResource(pactType.getDarkIconResource());
        mTypeText.setText(pactType.getNameRes());

        // The edit toggle shows only for regular pacts, and then only until the end of the current
        // week unless the pact is long. For example, a regular pact that is not long hides the
        // toggle once that week has ended. The label reads done while the listener reports that
        // the pact is being edited.
        if (mPact.isRegularPact() && (!today.after(Pact.getEndOfCurrentWeek()) || mPact.isLongPact())) {
            mEditText.setVisibility(View.VISIBLE);
            if (mListener.isEditing(mPact)) {
                mEditText.setText(R.string.done);
            } else {
                mEditText.setText(R.string.edit);
            }
        } else {
            mEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the edit-state query and the edit tap, which the header uses, to the public action
     * listener.
     */
    protected interface PactInternalActionListener extends PactListView.PactActionListener {
        public boolean isEditing(PactModel pact);
        public void onPactEditTapped(PactModel pact);
    }
}
