// Stand-in for Crashlytics' NDK thread model and its stack frames (outside code, not served).
package com.crashlytics.android.internal.models;

public class ThreadData {
    public final int importance;
    public final FrameData[] frames;

    public ThreadData(int importance, FrameData[] frames) {
        this.importance = importance;
        this.frames = frames;
    }

    public static class FrameData {
        public final long address;
        public final String symbol;
        public final String file;
        public final long offset;
        public final int importance;

        public FrameData(long address, String symbol, String file, long offset, int importance) {
            this.address = address;
            this.symbol = symbol;
            this.file = file;
            this.offset = offset;
            this.importance = importance;
        }
    }
}
