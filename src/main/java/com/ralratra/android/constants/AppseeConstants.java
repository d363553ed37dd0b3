/*
 * One key constant; as a static final String it is inlined into callers.
 */
package com.ralratra.android.constants;

public class AppseeConstants {
    public static final String API_KEY = "APPSEE_API_KEY_PLACEHOLDER";
}
