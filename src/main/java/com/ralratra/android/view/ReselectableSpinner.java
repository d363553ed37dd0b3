/*
 * Spinner that also reports every setSelection(int) call to a separate listener, even when the
 * same position is selected again. The regular item-selected listener still follows Spinner's own
 * rules. The extra listener receives the spinner as both parent and view, with id 0.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ReselectableSpinner extends Spinner {
    private OnItemSelectedListener reselectListener;
    
    public ReselectableSpinner(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    @Override
    public void setSelection(int position) {
        // Runs super first, so the new position is already applied when the extra listener is
        // called.
        super.setSelection(position);
        if(reselectListener != null) {
            reselectListener.onItemSelected(this, this, position, 0);
        }
    }
    
    /**
     * Register a listener that will be called even when it's the same item being re-selected. 
     */
    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        reselectListener = listener;
    } 
}
