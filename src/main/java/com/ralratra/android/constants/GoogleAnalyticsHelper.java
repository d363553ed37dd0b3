/*
 * Only a nested Constants class holding one tracking id string.
 */
package com.ralratra.android.constants;

public class GoogleAnalyticsHelper {
    public static class Constants {
        public static final String TRACKING_ID = "GA_TRACKING_ID_PLACEHOLDER";
    }
}
