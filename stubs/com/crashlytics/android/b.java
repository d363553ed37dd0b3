// Replacement for Crashlytics' byte buffer of a read log (outside code, not served): hands on to
// protobuf-java's ByteString.
package com.crashlytics.android;

import com.google.protobuf.ByteString;

final class b {
    final ByteString bytes;

    private b(ByteString bytes) {
        this.bytes = bytes;
    }

    static b a(byte[] data, int offset, int length) {
        return new b(ByteString.copyFrom(data, offset, length));
    }
}
