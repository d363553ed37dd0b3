// Stand-in for Crashlytics' NDK binary image model (outside code, not served).
package com.crashlytics.android.internal.models;

public class BinaryImageData {
    public final long baseAddress;
    public final long size;
    public final String path;
    public final String id;

    public BinaryImageData(long baseAddress, long size, String path, String id) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.path = path;
        this.id = id;
    }
}
