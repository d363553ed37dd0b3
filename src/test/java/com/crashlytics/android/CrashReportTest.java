/*
 * Checks crash data byte by byte. The first test encodes an event with one thread, frame, binary
 * image and custom attribute. It then walks the protobuf output with CodedInputStream, opening a
 * separate reader for each nested message and checking each tag and value in order. The second
 * test checks the bytes gathered from a QueueFile kept in a temporary folder.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.crashlytics.android.internal.models.BinaryImageData;
import com.crashlytics.android.internal.models.CustomAttributeData;
import com.crashlytics.android.internal.models.SessionEventData;
import com.crashlytics.android.internal.models.SignalData;
import com.crashlytics.android.internal.models.ThreadData;
import com.google.protobuf.CodedInputStream;

import io.fabric.sdk.android.services.common.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrashReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeEventIsReadableFieldByField() throws Exception {
        ThreadData.FrameData frame = new ThreadData.FrameData(0x1234L, "crash", "lib.so", 8L, 3);
        // The null second argument comes out as an empty signal message, and the attribute's null
        // value as an empty string; both are checked below.
        SessionEventData event = new SessionEventData(1500L, null,
                new ThreadData[] {new ThreadData(4, new ThreadData.FrameData[] {frame})},
                new BinaryImageData[] {new BinaryImageData(0x4000L, 256L, "/lib.so", "abc")},
                new CustomAttributeData[] {new CustomAttributeData("user", null)});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutput out = CodedOutput.newInstance(bytes);
        NdkEventEncoder.writeEvent(event, out);
        out.flush();

        CodedInputStream in = CodedInputStream.newInstance(bytes.toByteArray());
        // tag(10) is 10 << 3 | 2 = 82: field 10, length-delimited, holding the whole event.
        assertEquals(tag(10), in.readTag());
        CodedInputStream evt = in.readBytes().newCodedInput();
        assertEquals(varint(1), evt.readTag());
        assertEquals(1500L, evt.readUInt64());
        assertEquals(tag(2), evt.readTag());
        assertEquals("ndk-crash", evt.readStringRequireUtf8());
        assertEquals(tag(3), evt.readTag());
        // The app message is kept and read after the event's remaining fields, since each reader
        // from readBytes covers only that message's bytes.
        CodedInputStream app = evt.readBytes().newCodedInput();
        assertEquals(tag(5), evt.readTag());
        evt.readBytes();
        // readTag returns 0 at the end of input, so the event has no field after 5.
        assertEquals(0, evt.readTag());

        assertEquals(tag(1), app.readTag());
        CodedInputStream exception = app.readBytes().newCodedInput();
        assertEquals(tag(2), app.readTag());
        CodedInputStream attribute = app.readBytes().newCodedInput();
        assertEquals(tag(1), attribute.readTag());
        assertEquals("user", attribute.readStringRequireUtf8());
        assertEquals(tag(2), attribute.readTag());
        assertEquals("", attribute.readStringRequireUtf8());

        assertEquals(tag(1), exception.readTag());
        CodedInputStream thread = exception.readBytes().newCodedInput();
        assertEquals(varint(2), thread.readTag());
        // The thread's 4 is its first field, as field 2; no field 1 is written before it.
        assertEquals(4, thread.readUInt32());
        assertEquals(tag(3), thread.readTag());
        CodedInputStream frameIn = thread.readBytes().newCodedInput();
        assertEquals(varint(1), frameIn.readTag());
        assertEquals(0x1234L, frameIn.readUInt64());
        assertEquals(tag(2), frameIn.readTag());
        assertEquals("crash", frameIn.readStringRequireUtf8());

        // A missing signal is written as an empty one.
        assertEquals(tag(3), exception.readTag());
        CodedInputStream signal = exception.readBytes().newCodedInput();
        assertEquals(tag(1), signal.readTag());
        assertEquals("", signal.readStringRequireUtf8());
        // The image's fields 1 to 4 follow the constructor's argument order: two varints, then two
        // strings.
        assertEquals(tag(4), exception.readTag());
        CodedInputStream image = exception.readBytes().newCodedInput();
        assertEquals(varint(1), image.readTag());
        assertEquals(0x4000L, image.readUInt64());
        assertEquals(varint(2), image.readTag());
        assertEquals(256L, image.readUInt64());
        assertEquals(tag(3), image.readTag());
        assertEquals("/lib.so", image.readStringRequireUtf8());
        assertEquals(tag(4), image.readTag());
        assertEquals("abc", image.readStringRequireUtf8());
        // End of input: the exception has nothing after the image.
        assertEquals(0, exception.readTag());
    }

    @Test
    public void readsTheBytesOfAllQueuedLogElements() throws Exception {
        QueueFile queue = new QueueFile(new File(tmp.getRoot(), "log"));
        queue.add("first line".getBytes(StandardCharsets.UTF_8));
        queue.add("second".getBytes(StandardCharsets.UTF_8));

        // The expected bytes are the two elements back to back, in the order added, with nothing
        // between them.
        assertArrayEquals("first linesecond".getBytes(StandardCharsets.UTF_8), n.a(queue).bytes.toByteArray());
        assertEquals(null, n.a(null));
    }

    private static int tag(int field) {
        // Wire type 2 is length-delimited, used for strings and nested messages; for example,
        // tag(3) = 24 | 2 = 26.
        return field << 3 | 2;
    }

    private static int varint(int field) {
        // Wire type 0 is a varint, so the tag is just the field number shifted left by three, as
        // in varint(1) = 8.
        return field << 3;
    }
}
