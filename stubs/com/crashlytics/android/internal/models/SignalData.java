// Stand-in for Crashlytics' NDK signal model (outside code, not served).
package com.crashlytics.android.internal.models;

public class SignalData {
    public final String name;
    public final String code;
    public final long faultAddress;

    public SignalData(String name, String code, long faultAddress) {
        this.name = name;
        this.code = code;
        this.faultAddress = faultAddress;
    }
}
