// Replacement for Crashlytics' byte string (outside code, not served): hands on to protobuf-java's
// ByteString.
package com.crashlytics.android;

import com.google.protobuf.ByteString;

final class ByteLog {
    final ByteString bytes;

    private ByteLog(ByteString bytes) {
        this.bytes = bytes;
    }

    public static ByteLog copyFromUtf8(String text) {
        return new ByteLog(ByteString.copyFromUtf8(text));
    }
}
