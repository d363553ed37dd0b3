package com.adeven.adjustio;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AdjustIo tracker (not served by the registries here): events are logged,
 * nothing is sent.
 */
public class AdjustIo {

    private static final String TAG = "AdjustIo";

    public static void onResume(Context context) {
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken) {
        trackEvent(eventToken, null);
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        Log.d(TAG, "trackEvent " + eventToken + " " + parameters);
    }
}
