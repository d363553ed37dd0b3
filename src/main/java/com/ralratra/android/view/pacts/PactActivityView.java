/*
 * Renders one circle for a pact activity slot. The circle's fill, an optional progress ring, a
 * month-day label and a separate in-progress bar are chosen from the pact type's colors, whether
 * an attendance exists, whether it is in progress, and the inProgress flag. Instances come from
 * obtainInflatedView, which hands off to PactActivityView_ so the child views are inflated and
 * bound before buildWithActivity reads them. Taps on the circle reach the action listener only
 * when an attendance is present and a listener has been set.
 */
package com.ralratra.android.view.pacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.util.DateFormatter;

public class PactActivityView extends LinearLayout {
    /**
     * Receives circle taps; it may be null, in which case the click handler does nothing.
     */
    private PactListView.PactActionListener actionListener;

    /**
     * The child view fields are assigned by the PactActivityView_ subclass after inflation, and
     * buildWithActivity expects all three to be set.
     */
    protected View mCircle;

    protected TextView mCircleContents;

    protected View mInProgressIndicator;

    /**
     * Returns an instance whose layout is already inflated and whose child views are already
     * bound.
     */
    public static PactActivityView obtainInflatedView(Context context) {
        return PactActivityView_.build(context);
    }

    public PactActivityView(Context context) {
        super(context);
    }

    public void setActionListener(PactListView.PactActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Both colors come from the pact type: the full color for completed attendances, the ring and
     * the in-progress bar, and the faded color for empty or in-progress slots. attendance may be
     * null for an empty slot; pact is used only when passing a tap to the listener.
     */
    public void buildWithActivity(final PactModel pact, final PactType type, final AttendanceModel attendance, boolean inProgress) {
        Resources resources = getResources();
        final int color = resources.getColor(type.getActivityColorRes());
        final int inProgressColor = resources.getColor(type.getActivityFadedColorRes());
        
        GradientDrawable background = (GradientDrawable) mCircle.getBackground();
        // mutate() gives this view its own drawable state, so the setColor calls below do not
        // recolor other views that share the same background resource.
        background.mutate();
        
        if (attendance != null) {
            // There is an attendance associated with this view
            mCircle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null)
                        actionListener.onActivitySelected(pact, attendance);
                }
            });
            
            if (attendance.isInProgress()) {
                // In progress attendance
                // The circle is the light version of the color, with a progress ring on top
                background.setColor(inProgressColor);
                
                // The ring is mutated before coloring for the same reason as the background: the
                // resource's state may be shared with other circles.
                GradientDrawable progressRing = (GradientDrawable) resources.getDrawable(R.drawable.day_circle_ring);
                progressRing.mutate();
                progressRing.setColor(color);
                
                // Layer order matters because LayerDrawable draws index 0 first, so the faded fill
                // sits under the ring.
                Drawable [] layers = new Drawable[2];
                layers[0] = background;
                layers[1] = progressRing;
                
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // setBackground exists only from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mCircle.setBackgroundDrawable(layerDrawable);
                } else {
                    mCircle.setBackground(layerDrawable);
                }
                

                mCircleContents.setVisibility(View.GONE);
                
            } else {
                // Completed attendance
                // The circle is the full color, with the start date in the middle
                background.setColor(color);
                

                mCircleContents.setVisibility(View.VISIBLE);
                // The label is the attendance start date, formatted with the app's month-day
                // pattern.
                mCircleContents.setText(DateFormatter.getFormat(getContext(), DateFormatter.FormatType.MONTH_DAY).format(attendance.getStartDate().getTime()));
                
                // The inProgress check at the end sets this visibility again, so the final state
                // follows the inProgress argument.
                mInProgressIndicator.setVisibility(View.GONE);
            }
        } else {
            // circles without an attendance are a light version of the pact color
            background.setColor(inProgressColor);
            
            mCircleContents.setVisibility(View.GONE);
        }
        
        // The bar does not depend on attendance state. For example, a completed attendance with
        // inProgress true still shows the bar in the full color.
        if (inProgress) {
            mInProgressIndicator.setBackgroundColor(color);
            mInProgressIndicator.setVisibility(View.VISIBLE);
        } else {
            mInProgressIndicator.setVisibility(View.GONE);
        }
        
        
    }
}
