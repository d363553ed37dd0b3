/*
 * Layout that hosts a CircularProgressView of type T. injectProgressWidget asks the subclass for
 * the view and adds it to mProgressFrame. It then insets mInnerRing on all four sides by that
 * view's largest ring size, so the inner content sits inside the rings. mProgressFrame and
 * mInnerRing must be set before injectProgressWidget runs.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class CircularStatusAndProgressWidget<T extends CircularProgressView> extends SquareRelativeLayout {

    protected T mProgressWidget;
    protected TextView mTitle;
    protected TextView mProgressSubtitle;
    protected TextView mProgressText;
    protected FrameLayout mProgressFrame;
    protected View mInnerRing;
    protected Resources r = getResources();

    protected abstract T instantiateProgressWidget();

    public CircularStatusAndProgressWidget(Context context) {
        super(context);
    }

    public CircularStatusAndProgressWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularStatusAndProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void injectProgressWidget() {
        mProgressWidget = instantiateProgressWidget();
        mProgressFrame.addView(mProgressWidget);
        afterProgressInjected();
    }

    protected void afterProgressInjected() {
        // Truncated to an int, so 12.7 becomes 12. The cast below throws ClassCastException unless
        // mInnerRing carries RelativeLayout.LayoutParams.
        final int margin = (int) mProgressWidget.getLargestPossibleRingSize();
        final ViewGroup.LayoutParams params = mInnerRing.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        layoutParams.setMargins(margin, margin, margin, margin);
        mInnerRing.setLayoutParams(layoutParams);
    }

    public void setProgressText(CharSequence progressText) {
        mProgressText.setText(progressText);
    }

    /**
     * Null until injectProgressWidget has run.
     */
    public T getProgressWidget() {
        return mProgressWidget;
    }
}
