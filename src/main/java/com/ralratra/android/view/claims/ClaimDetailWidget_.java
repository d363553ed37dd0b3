/*
 * Concrete claim widget that inflates the shared chronometer-style status layout into itself,
 * binds the base class's text and ring views by id, and wires up clicking. On the first
 * onFinishInflate it inflates the layout, injects the views, registers the widget as its own click
 * listener and finally creates the progress widget. Later calls reach only the superclass.
 */
package com.ralratra.android.view.claims;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralratra.android.R;

public final class ClaimDetailWidget_
    extends ClaimDetailWidget
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated = false;

    private Context context;

    public ClaimDetailWidget_(Context context) {
        super(context);
        initContext();
    }

    public ClaimDetailWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public ClaimDetailWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext();
    }

    private void initContext() {
        this.context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    private void injectViews() {
        mProgressText = ((TextView) findViewById(R.id.progress_text_total));
        mInnerRing = findViewById(R.id.inner_ring);
        mProgressSubtitle = ((TextView) findViewById(R.id.progress_subtitle));
        mProgressFrame = ((FrameLayout) findViewById(R.id.progress_frame));
        mTitle = ((TextView) findViewById(R.id.status_title));
        // Runs only on the first inflation, so the listener is set once per instance.
        addClickListener();
        injectProgressWidget();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Uses the same layout as the workout timer, so every id looked up in injectViews must
            // exist in that layout.
            inflate(getContext(), R.layout.widget_circular_status_and_progress_chronometer, this);
            injectViews();
        }
        super.onFinishInflate();
    }

}
