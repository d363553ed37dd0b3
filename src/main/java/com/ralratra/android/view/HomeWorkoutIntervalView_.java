/*
 * Subclass that build creates in code and then passes through onFinishInflate by hand, because no
 * layout inflater calls it. The inflated flag lets afterInflate run only once, even if
 * onFinishInflate is called again.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;

public final class HomeWorkoutIntervalView_
    extends HomeWorkoutIntervalView
{

    private Context context;
    private boolean inflated = false;

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    public HomeWorkoutIntervalView_(Context context) {
        super(context);
        initContext();
    }

    private void afterInflate() {
    }

    public static HomeWorkoutIntervalView build(Context context) {
        HomeWorkoutIntervalView_ view = new HomeWorkoutIntervalView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            afterInflate();
        }
        super.onFinishInflate();
    }

}
