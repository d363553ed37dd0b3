/*
 * Subclass whose static build creates the view in code and calls onFinishInflate right away,
 * giving it the same finish step as a view inflated from a layout. The inflated flag limits
 * bindViews to a single run, and the parent's onFinishInflate still runs on every call.
 */
package com.ralratra.android.view.claims;

import android.app.Activity;
import android.content.Context;

public final class DeductibleStatusView_ extends DeductibleStatusView {

    private Context context;

    private boolean inflated = false;

    public DeductibleStatusView_(Context context) {
        super(context);
        initShader();
    }

    private void initShader() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
    }

    public static DeductibleStatusView build(Context context) {
        DeductibleStatusView_ instance = new DeductibleStatusView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            bindViews();
        }
        super.onFinishInflate();
    }

}
