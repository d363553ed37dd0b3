/*
 * RelativeLayout measured as a square. After the normal measure pass it sets both measured
 * dimensions to the larger of the two, for example 90×150 becomes 150×150. Children are not
 * measured again against the new size.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A simple subclass of relative layout that always has width == height
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dim = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(dim, dim);
    }
}
