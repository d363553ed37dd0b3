package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children from left to right, starting a new row whenever the next child would not
 * fit into the remaining width. Horizontal and vertical spacing come from each child's
 * {@link LayoutParams}.
 */
public class WrappingLinearLayout extends ViewGroup {

    public WrappingLinearLayout(Context context) {
        super(context);
    }

    public WrappingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measure the size of the view, for each child that we have.
     *
     * @param widthMeasureSpec Horizontal space requirements as imposed by the
     *        parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the
     *        parent.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Wrapping needs a finite width to wrap against, so an unspecified width fails at once.
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            throw new AssertionError();
        }

        int w = sizeWidth - getPaddingLeft() - getPaddingRight();
        int h = sizeHeight - getPaddingTop() - getPaddingBottom();

        int lineHeight = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        int childHeightMeasureSpec;
        // Children may be as tall as the padded height only when this view is bounded by AT_MOST.
        // For EXACTLY and UNSPECIFIED they are measured with no height limit.
        if (modeHeight == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        }
        else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), childHeightMeasureSpec);
                int childw = child.getMeasuredWidth();
                // lineHeight is never reset between rows. It ends as the tallest child plus its
                // vertical spacing across all children, and every row gets that height.
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);

                // Example with no padding, w = 100 and spacing 1. Children of width 40 sit at x =
                // 0 and x = 41. The third would end at 122, so it starts a new row.
                if (x + childw > w) {
                    x = getPaddingLeft();
                    y += lineHeight;
                }

                // Horizontal spacing follows every child, including the last on a row, and counts
                // in the next wrap test.
                x += childw + lp.horizontal_spacing;
            }
        }

        // Saved so that onLayout knows how far to move down for each new row.
        this.rowHeight = lineHeight;

        int heightSize;
        if (modeHeight == MeasureSpec.UNSPECIFIED) {
            heightSize = y + lineHeight;
        }
        else if (modeHeight == MeasureSpec.AT_MOST) {
            // Bounded height: use the content height, but never more than the padded height h.
            if (y + lineHeight < h) {
                heightSize = y + lineHeight;
            }
            else {
                heightSize = h;
            }
        }
        else {
            heightSize = h;
        }

        setMeasuredDimension(w, heightSize);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1); // default of 1px spacing
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, because measure and layout cast every
        // child's params to it.
        return p instanceof LayoutParams;
    }

    /**
     * Layout the child views of the view.
     *
     * @param changed This is a new size or position for this view
     * @param left Left position, relative to parent
     * @param top Top position, relative to parent
     * @param right Right position, relative to parent
     * @param bottom Bottom position, relative to parent
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int count = getChildCount();
        final int width = right - left;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Repeats the wrap decision from onMeasure and steps down by the single rowHeight
                // stored there.
                if (x + childw > width) {
                    x = getPaddingLeft();
                    y += rowHeight;
                }
                child.layout(x, y, x + childw, y + childh);
                x += childw + lp.horizontal_spacing;
            }
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        /**
         * @param horizontalSpacing Pixels between items, horizontally
         * @param verticalSpacing Pixels between items, vertically
         */
        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            // Width and height are 0 and never read. Children are measured against the available
            // width instead.
            super(0, 0);
            this.horizontal_spacing = horizontalSpacing;
            this.vertical_spacing = verticalSpacing;
        }
    }

    /**
     * The height of the row. This is set by the onMeasure() method, so that when the
     * {@link #onLayout(boolean, int, int, int, int)} method is called we know how high a row is.
     */
    private int rowHeight;

}
