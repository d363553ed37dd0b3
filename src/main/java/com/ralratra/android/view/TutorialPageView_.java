/*
 * Subclass whose onFinishInflate only wraps an empty bindViews in a one-time guard before calling
 * the parent. TutorialPageView already inflates and binds its children in its own constructors, so
 * this class adds no inflation.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class TutorialPageView_ extends TutorialPageView {


    private Context context;
    private boolean inflated = false;

    public TutorialPageView_(Context context) {
        super(context);
        initContext();
    }

    public TutorialPageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public TutorialPageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity _activity = ((Activity) context);
        }
    }

    private void bindViews() {
    }

    @Override
    public void onFinishInflate() {
        // The flag lets the guarded block run only on the first call.
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

}
