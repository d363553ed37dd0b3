/*
 * A concrete BasePager that calls setupPager once inflation finishes, so the adapter is built
 * after the XML child pages exist. The inflated flag stops later onFinishInflate calls from
 * building it again.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class BasePager_
    extends BasePager
{

    private boolean inflated = false;
    private Context context;

    public BasePager_(Context context) {
        super(context);
        init();
    }

    public BasePager_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        context = getContext();
        if (context instanceof Activity) {
        }
    }

    private void setup() {
        setupPager();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            setup();
        }
        super.onFinishInflate();
    }

}
