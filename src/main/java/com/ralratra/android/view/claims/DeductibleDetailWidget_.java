/*
 * Subclass that, on the first onFinishInflate, inflates the widget's layout into itself, assigns
 * the ring's child views to the parent's fields and then runs the parent's listener and
 * progress-widget setup. The inflated flag keeps later onFinishInflate calls from adding the
 * layout a second time, while the parent's onFinishInflate runs on every call.
 */
package com.ralratra.android.view.claims;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class DeductibleDetailWidget_ extends DeductibleDetailWidget {

    private Context context;
    private boolean inflated = false;

    public DeductibleDetailWidget_(Context context) {
        super(context);
        initNumberFormat();
    }

    public DeductibleDetailWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNumberFormat();
    }

    public DeductibleDetailWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNumberFormat();
    }

    private void initNumberFormat() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * This only works after inflate has added the layout's children, because findViewById searches
     * this view's own subtree; addClickListener and injectProgressWidget are called only once
     * every field has been assigned.
     */
    private void updateView() {
        mProgressSubtitle = ((TextView) findViewById(2131296619));
        mInnerRing = findViewById(2131296617);
        mProgressText = ((TextView) findViewById(2131296620));
        mTitle = ((TextView) findViewById(2131296621));
        mProgressFrame = ((FrameLayout) findViewById(2131296618));
        addClickListener();
        injectProgressWidget();
    }

    @Override
    public void onFinishInflate() {
        // Guards against a repeated onFinishInflate adding a second copy of the layout's children
        // to this view.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), 2130903082, this);
            updateView();
        }
        super.onFinishInflate();
    }

}
