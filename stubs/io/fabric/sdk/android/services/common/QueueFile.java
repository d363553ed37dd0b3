// Replacement for Fabric's file-backed queue (outside code, not served): hands on to Square's
// tape QueueFile, whose ElementReader and forEach it inherits.
package io.fabric.sdk.android.services.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class QueueFile extends com.squareup.tape.QueueFile {
    private static final int HEADER_LENGTH = 16;
    private static final int ELEMENT_HEADER_LENGTH = 4;

    public QueueFile(File file) throws IOException {
        super(file);
    }

    /** Bytes in use: the file header, plus each element's header and data. */
    public synchronized int usedBytes() {
        final int[] used = {HEADER_LENGTH};
        try {
            forEach(new ElementReader() {
                @Override
                public void read(InputStream in, int length) {
                    used[0] += ELEMENT_HEADER_LENGTH + length;
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return used[0];
    }
}
