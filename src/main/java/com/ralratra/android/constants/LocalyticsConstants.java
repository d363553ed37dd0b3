/*
 * One app key constant, inlined into each class that reads it.
 */
package com.ralratra.android.constants;

public class LocalyticsConstants {
    public static final String APP_KEY = "LOCALYTICS_APP_KEY_PLACEHOLDER";
}
