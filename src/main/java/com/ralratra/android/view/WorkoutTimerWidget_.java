/*
 * Concrete timer subclass that inflates the shared circular status layout into itself and binds
 * the base class's view fields before the timer can be drawn. On the first onFinishInflate it
 * inflates the layout, looks up the title, progress text, subtitle, inner ring and frame by id,
 * and then asks the base class to create and attach the progress widget.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralratra.android.R;

public final class WorkoutTimerWidget_
    extends WorkoutTimerWidget
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again and adding a duplicate
     * set of children.
     */
    private boolean alreadyInflated = false;

    private Context context;

    public WorkoutTimerWidget_(Context context) {
        super(context);
        initContext();
    }

    public WorkoutTimerWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public WorkoutTimerWidget_(Context context, AttributeSet attrs, int defStyle) {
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
        // Runs after all five fields are assigned, so the base class's injection step can already
        // use them.
        injectProgressWidget();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // The layout is inflated with this view as the parent, so its children attach directly
            // to the widget.
            inflate(getContext(), R.layout.widget_circular_status_and_progress_chronometer, this);
            injectViews();
        }
        // super is called on every invocation, even when inflation is skipped.
        super.onFinishInflate();
    }

}
