package com.localytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Localytics' LocalyticsSession (not served by the registries here): calls are
 * logged, nothing is sent.
 */
public class LocalyticsSession {

    private static final String TAG = "LocalyticsSession";

    public LocalyticsSession(Context context, String appKey) {
    }

    public void open() {
        Log.d(TAG, "open");
    }

    public void close() {
        Log.d(TAG, "close");
    }

    public void upload() {
        Log.d(TAG, "upload (nothing is sent)");
    }

    public void tagEvent(String event) {
        Log.d(TAG, "tagEvent " + event);
    }
}
