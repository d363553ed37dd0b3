package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Billing stand-in for PayPal's MEP library (not served by the registries here). The preapproval
 * it starts ends cancelled: nothing is ever approved or paid unless a test calls
 * {@link #setTestApproved(boolean)}.
 */
public class PayPal {

    public static final int ENV_SANDBOX = 1;

    private static PayPal sInstance;
    private static boolean sTestApproved;

    private String preapprovalKey;

    public static PayPal getInstance() {
        return sInstance;
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        sInstance = new PayPal();
        return sInstance;
    }

    /** For tests only: makes the next preapprovals report approved. */
    public static void setTestApproved(boolean approved) {
        sTestApproved = approved;
    }

    static boolean isTestApproved() {
        return sTestApproved;
    }

    public void setLanguage(String language) {
    }

    public void setPreapprovalKey(String key) {
        preapprovalKey = key;
    }

    String getPreapprovalKey() {
        return preapprovalKey;
    }

    public Intent preapprove(PayPalPreapproval preapproval, Context context) {
        return new Intent(context, PayPalActivity.class);
    }
}
