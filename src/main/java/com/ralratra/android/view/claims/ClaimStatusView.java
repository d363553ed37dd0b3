/*
 * Draws a claim as progress rings for the base CircularProgressView, which asks getProgressLayers
 * for the arcs to paint. A status-2 claim becomes two arcs that split the circle between what the
 * plan pays and the rest, and the current view state thickens one of them. Status 1 becomes one
 * full white ring and status 0 one full gray ring. The owning widget cycles the view state, and
 * each cycle invalidates the view so the layers are rebuilt on the next draw.
 */
package com.ralratra.android.view.claims;

import android.content.Context;
import android.graphics.Paint;

import com.ralratra.android.R;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.view.CircularProgressView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ClaimStatusView extends CircularProgressView {

    /**
     * ClaimDetailWidget reads this state to choose which amount to show, so the highlighted arc
     * and the text describe the same share of the bill.
     */
    private ClaimViewState viewState = ClaimViewState.TOTAL;

    /**
     * Both paints start from the base style and use butt caps, so adjacent arcs meet edge to edge
     * instead of overlapping with rounded ends.
     */
    private final Paint progressPaint = new Paint(mBasePaintStyle) {
        {
            setStrokeCap(Cap.BUTT);
        }
    };
    /**
     * Its color is set only here, and only its stroke width changes later; progressPaint's color
     * changes with the status.
     */
    private final Paint remainderPaint = new Paint(mBasePaintStyle){
        {
            setColor(ClaimStatusView.this.r.getColor(R.color.gray));
            setStrokeCap(Cap.BUTT);
        }
    };

    public ClaimStatusView(Context context) {
        super(context);
    }

    private ClaimModel claim;

    /**
     * Does not invalidate, so the rings reflect the new claim on the next draw, such as the one
     * after cycleViewState.
     */
    public void setClaim(ClaimModel claim){
        this.claim = claim;
    }

    public enum ClaimViewState{
        TOTAL,
        PLAN,
        USER;

        /**
         * Wraps around by modulo: with three constants, USER (ordinal 2) gives (2+1)%3 = 0, which
         * is TOTAL.
         */
        public ClaimViewState getNext(){
            return values()[(this.ordinal()+1)%values().length];
        }
    }

    public ClaimViewState getViewState(){
        return viewState;
    }

    public ClaimViewState cycleViewState(){
        viewState = viewState.getNext();
        invalidate();
        return viewState;
    }

    @Override
    protected float getLargestPossibleRingSize() {
        return r.getDimension(R.dimen.medium_radius);
    }

    @Override
    protected float getOuterBGToCover() {
        return r.getDimension(R.dimen.small_margin);
    }

    @Override
    protected List<ProgressRing> getProgressLayers() {
        List<ProgressRing> layers = new ArrayList<>();
        if(claim != null) {
            switch (claim.getStatus()) {
                case 2:
                    progressPaint.setColor(r.getColor(R.color.primary));
                    BigDecimal total = claim.getTotalBill();
                    // Example: a total of 200 with the plan paying 150 gives a share of 0.75, a
                    // 270-degree plan arc starting at 270, and a 90-degree remainder starting at
                    // 540, which is the same angle as 180.
                    float planShare = claim.getPlanPays().floatValue() / total.floatValue();
                    // A zero total yields NaN when the plan also pays zero, which maps to 0, or
                    // infinity otherwise, which clamps to 1. Every share is clamped to [0,1], so
                    // the two arcs always add up to 360 degrees.
                    float planPct = Float.isNaN(planShare) ? 0f : Math.min(1f, Math.max(0f, planShare));
                    float planDegrees = 360 * planPct;
                    float leftoverDegrees = 360 - planDegrees;
                    float startRemaining = 270 + planDegrees;

                    // The selected party's arc uses the medium_radius width and the other the
                    // small_margin width, while TOTAL keeps both thin; each constant has a case,
                    // so both widths are always set.
                    switch (viewState) {
                        case PLAN:
                            progressPaint.setStrokeWidth(r.getDimension(R.dimen.medium_radius));
                            remainderPaint.setStrokeWidth(r.getDimension(R.dimen.small_margin));
                            break;
                        case USER:
                            progressPaint.setStrokeWidth(r.getDimension(R.dimen.small_margin));
                            remainderPaint.setStrokeWidth(r.getDimension(R.dimen.medium_radius));
                            break;
                        case TOTAL:
                            progressPaint.setStrokeWidth(r.getDimension(R.dimen.small_margin));
                            remainderPaint.setStrokeWidth(r.getDimension(R.dimen.small_margin));
                    }

                    layers.add(new ProgressRing(progressPaint, 270, planDegrees));
                    layers.add(new ProgressRing(remainderPaint, startRemaining, leftoverDegrees));
                    break;
                case 1:
                    progressPaint.setColor(r.getColor(R.color.white));
                    layers.add(new ProgressRing(progressPaint, 0, 360));
                    break;
                case 0:
                    progressPaint.setColor(r.getColor(R.color.gray));
                    layers.add(new ProgressRing(progressPaint, 0, 360));
                    break;
            }
        }
        // With no claim or an unknown status, the list is empty and no rings are drawn.
        return layers;
    }
}
