/*
 * Abstract circular progress view. Each onDraw fills a background oval, then strokes one arc for
 * each ProgressRing that the subclass returns from getProgressLayers. Subclasses also supply the
 * oval's inset (getOuterBGToCover) and the inset shared by every ring's bounds
 * (getLargestPossibleRingSize). Both shared paints read their dimensions and colours through r.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ralratra.android.R;

import java.util.List;

public abstract class CircularProgressView extends View {

    /**
     * Reused for every ring on every draw, so onDraw allocates no rect; computeBounds overwrites
     * it in place.
     */
    protected RectF mLayerTarget = new RectF();
    protected RectF mBGOval;
    /**
     * Must stay declared above the two paint fields: instance initializers run in source order,
     * and both paints read r.
     */
    protected Resources r = getResources();

    public CircularProgressView(Context context) {
        super(context);
    }

    protected final Paint mBasePaintStyle = new Paint() {{
        setDither(true);
        setStyle(Style.STROKE);
        setStrokeJoin(Join.BEVEL);
        setStrokeWidth(r.getDimension(R.dimen.progress_stroke_width));
        setAntiAlias(true);
    }};

    protected final Paint mOvalPaint = new Paint() {{
        setStyle(Paint.Style.FILL);
        setColor(r.getColor(R.color.background_dark));
    }};

    public void setBackgroundColorRes(int colorRes) {
        mOvalPaint.setColor(r.getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float outerBGToCover = getOuterBGToCover();

        // The oval is computed once, from the view size at the first draw, and reused after that.
        if (mBGOval == null) {
            final int width = getWidth();
            final int height = getHeight();

            mBGOval = new RectF(
                    outerBGToCover, outerBGToCover,
                    width - outerBGToCover, height - outerBGToCover);
        }

        canvas.drawOval(mBGOval, mOvalPaint);

        final float largestPossibleRingSize = getLargestPossibleRingSize();
        // Rings are drawn in list order, so later rings paint over earlier ones. Every ring gets
        // the same inset, so rings with equal stroke widths share the same bounds. The false
        // argument draws only the arc stroke, not a wedge to the centre.
        for (final ProgressRing segment : getProgressLayers()) {
            canvas.drawArc(segment.computeBounds(mLayerTarget, largestPossibleRingSize), segment.mStartAngle,
                    segment.mSweepAngle, false, segment.mPaint);
        }
    }

    protected abstract List<ProgressRing> getProgressLayers();
    protected abstract float getOuterBGToCover();
    protected abstract float getLargestPossibleRingSize();

    /**
     * An inner, non-static class, so computeBounds can read the enclosing view's width and height.
     * Angles are in degrees, as drawArc takes them: zero points to the right, and positive sweeps
     * run clockwise.
     */
    public class ProgressRing {
        protected Paint mPaint;
        protected float mStartAngle;
        protected float mSweepAngle;

        public ProgressRing(final Paint paint, final float startAngle, final float sweepAngle) {
            mPaint = paint;
            mStartAngle = startAngle;
            mSweepAngle = sweepAngle;
        }

        /**
         * Insets the view bounds by currentDiameter, then grows them by half the stroke width. For
         * a width of 200, currentDiameter 20 and stroke 10, left is 15 and right is
         * 185. It returns the rect it was given.
         */
        private RectF computeBounds(RectF currentRect, final float currentDiameter) {
            final float widthOffset = mPaint.getStrokeWidth() / 2;
            final float left = currentDiameter - widthOffset;
            final float top = currentDiameter - widthOffset;
            final float right = getWidth() - currentDiameter + widthOffset;
            final float bottom = getHeight() - currentDiameter + widthOffset;

            currentRect.left = left;
            currentRect.top = top;
            currentRect.right = right;
            currentRect.bottom = bottom;

            return currentRect;
        }
    }
}
