/*
 * A concrete ChronometerProgressView that is meant to be created in code through build.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;

public final class ChronometerProgressView_
    extends ChronometerProgressView
{

    private Context context;
    private boolean inflated = false;

    public ChronometerProgressView_(Context context) {
        super(context);
        init();
    }

    private void init() {
        context = getContext();
        if (context instanceof Activity) {
        }
    }

    private void bindViews() {

    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * The framework never calls onFinishInflate on a view made in code, so build calls it
     * directly. This runs the same one-time setup an inflated view would get.
     */
    public static ChronometerProgressView build(Context context) {
        ChronometerProgressView_ chronoView = new ChronometerProgressView_(context);
        chronoView.onFinishInflate();
        return chronoView;
    }

}
