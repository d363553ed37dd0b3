package com.jalrino.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the fitness-diary SDK (not served by the registries here). authorize starts the
 * installed diary app for a result with the client id and scope; authorizeCallback hands that
 * app's answer to the listener: an access_token completes, anything else is an error.
 */
public class JalriNo {

    private final String clientId;
    private int requestCode;
    private MfpAuthListener listener;

    public JalriNo(String clientId) {
        this.clientId = clientId;
    }

    public void authorize(Activity activity, int requestCode, String scope, MfpAuthListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.jalrino.android");
        if (intent == null) {
            listener.onMfpError(new MfpAuthError("The diary app is not installed"));
            return;
        }
        intent.putExtra("client_id", clientId);
        intent.putExtra("scope", scope);
        intent.putExtra("response_type", "token");
        activity.startActivityForResult(intent, requestCode);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return;
        }
        Bundle values = data != null ? data.getExtras() : null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel(values);
        } else if (values != null && values.getString("access_token") != null) {
            listener.onComplete(values);
        } else {
            listener.onMfpError(new MfpAuthError(values != null ? values.getString("error") : null));
        }
    }
}
