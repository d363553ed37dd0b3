/*
 * Concrete PactActivityView that inflates R.layout.view_pact_activity into itself and binds the
 * three child view fields. build constructs the view and calls onFinishInflate directly; the
 * initialized flag keeps a later framework call to onFinishInflate from inflating the layout a
 * second time.
 */
package com.ralratra.android.view.pacts;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ralratra.android.R;

public final class PactActivityView_ extends PactActivityView {
    private boolean initialized = false;

    private Context context;

    public PactActivityView_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
        // These lookups search the just-inflated children, so they must run after inflate.
        mCircle = findViewById(R.id.day_activity_circle);
        mInProgressIndicator = findViewById(R.id.in_progress_indicator);
        mCircleContents = ((TextView) (findViewById(R.id.day_activity_circle_contents)));
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_pact_activity, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static PactActivityView build(Context context) {
        PactActivityView_ view_ = new PactActivityView_(context);
        view_.onFinishInflate();
        return view_;
    }

}
