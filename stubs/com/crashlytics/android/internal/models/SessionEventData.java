// Stand-in for Crashlytics' NDK crash event model (outside code, not served): the data that
// NdkEventEncoder writes.
package com.crashlytics.android.internal.models;

public class SessionEventData {
    public final long timestamp;
    public final SignalData signal;
    public final ThreadData[] threads;
    public final BinaryImageData[] binaryImages;
    public final CustomAttributeData[] customAttributes;

    public SessionEventData(long timestamp, SignalData signal, ThreadData[] threads,
            BinaryImageData[] binaryImages, CustomAttributeData[] customAttributes) {
        this.timestamp = timestamp;
        this.signal = signal;
        this.threads = threads;
        this.binaryImages = binaryImages;
        this.customAttributes = customAttributes;
    }
}
