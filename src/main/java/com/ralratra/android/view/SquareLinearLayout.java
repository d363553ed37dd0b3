/*
 * LinearLayout measured as a square. After the normal measure pass it sets both measured
 * dimensions to the larger of the two, so a 200×120 measurement becomes 200×200. Children keep the
 * sizes from the first pass and are not measured again against the square.
 */
package com.ralratra.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A simple subclass of linear layout that always has width == height
 */
public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Using the maximum means the square can exceed the size the parent's spec allowed in the
        // smaller dimension.
        int dim = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(dim, dim);
    }
}
