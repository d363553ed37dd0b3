/*
 * Concrete claim status view whose static build constructs the view and calls onFinishInflate by
 * hand, because a view created in code gets no inflation callback from XML. It inflates no layout,
 * and its injection step is empty.
 */
package com.ralratra.android.view.claims;

import android.app.Activity;
import android.content.Context;

public final class ClaimStatusView_
    extends ClaimStatusView
{

    /**
     * Keeps setup to a single run if onFinishInflate is also called later by the framework.
     */
    private boolean alreadyInflated = false;

    private Context context;

    public ClaimStatusView_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        this.context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    private void injectViews() {
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            injectViews();
        }
        super.onFinishInflate();
    }

    public static ClaimStatusView build(Context context) {
        ClaimStatusView_ instance = new ClaimStatusView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
