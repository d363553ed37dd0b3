// Stand-in for Crashlytics' custom attribute model (outside code, not served).
package com.crashlytics.android.internal.models;

public class CustomAttributeData {
    public final String key;
    public final String value;

    public CustomAttributeData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
