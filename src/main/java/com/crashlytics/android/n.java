/*
 * Holds a context and a file, and returns a queue file field, which the shown code never sets. The
 * static helper copies each element of a queue file, in iteration order, into one byte array and
 * wraps the bytes that were read in a b.
 */
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.QueueFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class n {
    private final Context a;
    private final File b_3;
    private QueueFile c;

    public n(Context context, File file) {
        this.a = context;
        this.b_3 = file;
    }

    QueueFile a() {
        return c;
    }

    /**
     * A null queue file gives null instead of an empty b.
     */
    static b a(QueueFile queueFile) {
        if (queueFile == null) {
            return null;
        }

        // A one-element array lets the anonymous reader advance the shared write position.
        final int[] offset = {0};
        // The buffer is sized by the queue's used byte count.
        final byte[] bytes = new byte[queueFile.usedBytes()];
        try {
            queueFile.forEach(new QueueFile.ElementReader() {
                @Override
                public void read(InputStream in, int length) throws IOException {
                    try {
                        in.read(bytes, offset[0], length);
                        offset[0] += length;
                    } finally {
                        in.close();
                    }
                }
            });
        } catch (IOException e) {
            Fabric.getLogger().e("Fabric", "A problem occurred while reading the Crashlytics log file.", e);
        }

        // Only offset[0] bytes are wrapped, so after an IOException the b holds just the elements
        // copied before it.
        return b.a(bytes, 0, offset[0]);
    }
}
