/*
 * Serializes one native crash event into nested length-delimited protobuf records on a
 * CodedOutput. writeEvent first turns the SessionEventData into a tree of ProtoMessage nodes: the
 * signal, threads with their frames, binary images and custom attributes, plus a device section.
 * It then writes the root. Each node writes its tag with wire type 2, then its body length as a
 * varint, then its own fields, then its children in order. ListEntry nodes add their entries
 * straight into the parent's body with no header. Sizes are recomputed from the tree on every
 * call, so each node's size and write methods must cover the same fields.
 */
package com.crashlytics.android;

import com.crashlytics.android.internal.models.BinaryImageData;
import com.crashlytics.android.internal.models.CustomAttributeData;
import com.crashlytics.android.internal.models.SessionEventData;
import com.crashlytics.android.internal.models.SignalData;
import com.crashlytics.android.internal.models.ThreadData;

import java.io.IOException;

class NdkEventEncoder {
    /**
     * Used when the event has no signal, so the signal section is still written, holding blank
     * strings and a zero fault address.
     */
    private static final SignalData EMPTY_SIGNAL = new SignalData("", "", 0L);
    /**
     * Fallback for a null children array, so the size and write loops never dereference null.
     */
    private static final ProtoMessage[] EMPTY_ENTRIES = new ProtoMessage[0];
    /**
     * Shared zero-length arrays for null inputs; they are never filled, because the build loops
     * are bounded by entries.length, which is zero.
     */
    private static final ThreadEntry[] EMPTY_THREADS = new ThreadEntry[0];
    private static final FrameEntry[] EMPTY_FRAMES = new FrameEntry[0];
    private static final BinaryImageEntry[] EMPTY_BINARY_IMAGES = new BinaryImageEntry[0];
    private static final CustomAttributeEntry[] EMPTY_ATTRIBUTES = new CustomAttributeEntry[0];

    /**
     * The event record (field 10) holds the application record (field 3), then the device record
     * (field 5). The application record holds the exception record (field 1), followed by one
     * field-2 record per custom attribute. The exception record holds the thread records, then the
     * signal, then the binary images.
     */
    private static EventEntry buildEvent(final SessionEventData event) {
        final SignalData sig = event.signal != null ? event.signal : EMPTY_SIGNAL;
        final SignalEntry signal = new SignalEntry(sig);
        final ListEntry threads = buildThreads(event.threads);
        final ListEntry binaryImages = buildBinaryImages(event.binaryImages);
        final ExceptionGroup exception = new ExceptionGroup(signal, threads, binaryImages);
        final ListEntry attributes = buildCustomAttributes(event.customAttributes);
        final ApplicationGroup app = new ApplicationGroup(exception, attributes);
        final DeviceEntry device = new DeviceEntry();
        final EventEntry evt = new EventEntry(event.timestamp, "ndk-crash", app, device);
        return evt;
    }

    private static ListEntry buildThreads(ThreadData[] threads) {
        // When threads is non-null, each element must be non-null too, since its frames field is
        // read below.
        final ThreadEntry[] entries = threads != null ? new ThreadEntry[threads.length] : EMPTY_THREADS;

        for (int i = 0; i < entries.length; ++i) {
            final ThreadData tData = threads[i];
            final ListEntry frames = buildFrames(tData.frames);

            entries[i] = new ThreadEntry(tData, frames);
        }

        return new ListEntry(entries);
    }

    private static ListEntry buildFrames(ThreadData.FrameData[] frames) {
        final FrameEntry[] entries = frames != null ? new FrameEntry[frames.length] : EMPTY_FRAMES;

        for (int i = 0; i < entries.length; ++i) {
            entries[i] = new FrameEntry(frames[i]);
        }

        return new ListEntry(entries);
    }

    private static ListEntry buildBinaryImages(BinaryImageData[] binaryImages) {
        final BinaryImageEntry[] entries = binaryImages != null ? new BinaryImageEntry[binaryImages.length] : EMPTY_BINARY_IMAGES;

        for (int i = 0; i < entries.length; ++i) {
            entries[i] = new BinaryImageEntry(binaryImages[i]);
        }

        return new ListEntry(entries);
    }

    private static ListEntry buildCustomAttributes(CustomAttributeData[] attributes) {
        final CustomAttributeEntry[] entries = attributes != null ? new CustomAttributeEntry[attributes.length] :
                EMPTY_ATTRIBUTES;

        for (int i = 0; i < entries.length; ++i) {
            entries[i] = new CustomAttributeEntry(attributes[i]);
        }

        return new ListEntry(entries);
    }

    /**
     * Only entry point. Any IOException from the output propagates, and bytes written before it
     * stay in the output.
     */
    public static void writeEvent(SessionEventData event, CodedOutput out) throws IOException {
        buildEvent(event).writeTo(out);
    }

    private static final class EventEntry extends ProtoMessage {

        private final long timestamp;
        private final String eventName;

        public EventEntry(long timestamp, String eventName, ApplicationGroup app, DeviceEntry device) {
            // On the wire the timestamp (1) and event name (2) come first, then the application
            // and device records, in that order.
            super(10, app, device);

            this.timestamp = timestamp;
            this.eventName = eventName;
        }

        @Override
        public int computeOwnSize() {
            // This must count exactly the fields writeOwnFields emits, because the parent writes
            // the length prefix before these bytes.
            return CodedOutput.computeUInt64Size(1, timestamp) + CodedOutput.computeBytesSize(2, ByteLog.copyFromUtf8(eventName));
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeUInt64(1, timestamp);
            out.writeBytes(2, ByteLog.copyFromUtf8(eventName));
        }
    }

    private static final class ApplicationGroup extends ProtoMessage {
        public ApplicationGroup(ExceptionGroup exception, ListEntry attributes) {
            super(3, exception, attributes);
        }
    }

    private static final class ExceptionGroup extends ProtoMessage {
        public ExceptionGroup(SignalEntry signal, ListEntry threads, ListEntry binaryImages) {
            // Children are written in this order, so thread records come before the signal, even
            // though the signal is the first argument.
            super(1, threads, signal, binaryImages);
        }
    }

    private static final class SignalEntry extends ProtoMessage {
        private final String name;
        private final String code;
        private final long faultAddress;

        public SignalEntry(SignalData signal) {
            // Field 3 within the exception record; name, code and fault address become fields 1 to
            // 3 of its body.
            super(3);

            this.name = signal.name;
            this.code = signal.code;
            this.faultAddress = signal.faultAddress;
        }

        @Override
        public int computeOwnSize() {
            return CodedOutput.computeBytesSize(1, ByteLog.copyFromUtf8(name)) + CodedOutput.computeBytesSize(2, ByteLog.copyFromUtf8(code)) +
                    CodedOutput.computeUInt64Size(3, faultAddress);
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeBytes(1, ByteLog.copyFromUtf8(name));
            out.writeBytes(2, ByteLog.copyFromUtf8(code));
            out.writeUInt64(3, faultAddress);
        }
    }

    private static final class BinaryImageEntry extends ProtoMessage {
        private final long baseAddress;
        private final long size;
        private final String path;
        private final String id;

        public BinaryImageEntry(BinaryImageData image) {
            // Field 4 within the exception record, one record per image, in input array order.
            super(4);

            baseAddress = image.baseAddress;
            size = image.size;
            path = image.path;
            id = image.id;
        }

        @Override
        public int computeOwnSize() {
            return CodedOutput.computeUInt64Size(1, baseAddress) + CodedOutput.computeUInt64Size(2, size) +
                    CodedOutput.computeBytesSize(3, ByteLog.copyFromUtf8(path)) + CodedOutput.computeBytesSize(4, ByteLog.copyFromUtf8(id));
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeUInt64(1, baseAddress);
            out.writeUInt64(2, size);
            out.writeBytes(3, ByteLog.copyFromUtf8(path));
            out.writeBytes(4, ByteLog.copyFromUtf8(id));
        }
    }

    private static final class CustomAttributeEntry extends ProtoMessage {
        private final String key;
        private final String value;

        public CustomAttributeEntry(CustomAttributeData attribute) {
            // Field 2 within the application record, written after the exception record.
            super(2);

            key = attribute.key;
            value = attribute.value;
        }

        @Override
        public int computeOwnSize() {
            // A null value is written as an empty string so the size and the write agree; the key
            // gets no such substitution.
            return CodedOutput.computeBytesSize(1, ByteLog.copyFromUtf8(key)) + CodedOutput.computeBytesSize(2, ByteLog.copyFromUtf8(value != null ? value : ""));
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeBytes(1, ByteLog.copyFromUtf8(key));
            out.writeBytes(2, ByteLog.copyFromUtf8(value != null ? value : ""));
        }
    }

    private static final class FrameEntry extends ProtoMessage {
        private final long address;
        private final String symbol;
        private final String file;
        private final long offset;
        private final int importance;

        public FrameEntry(ThreadData.FrameData frame) {
            // Field 3 within its thread record, one per frame, in stack array order.
            super(3);

            address = frame.address;
            symbol = frame.symbol;
            file = frame.file;
            offset = frame.offset;
            importance = frame.importance;
        }

        @Override
        public int computeOwnSize() {
            return CodedOutput.computeUInt64Size(1, address) + CodedOutput.computeBytesSize(2, ByteLog.copyFromUtf8(symbol)) +
                    CodedOutput.computeBytesSize(3, ByteLog.copyFromUtf8(file)) + CodedOutput.computeUInt64Size(4, offset) +
                    CodedOutput.computeUInt32Size(5, importance);
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeUInt64(1, address);
            out.writeBytes(2, ByteLog.copyFromUtf8(symbol));
            out.writeBytes(3, ByteLog.copyFromUtf8(file));
            out.writeUInt64(4, offset);
            out.writeUInt32(5, importance);
        }
    }

    private static final class ThreadEntry extends ProtoMessage {

        private final int importance;

        public ThreadEntry(ThreadData thread, ListEntry frames) {
            // The thread body holds importance as field 2, then its frames, each as a field-3
            // record.
            super(1, frames);
            this.importance = thread.importance;
        }

        @Override
        public int computeOwnSize() {
            return CodedOutput.computeUInt32Size(2, importance);
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeUInt32(2, importance);
        }
    }

    // Device section with every field written as zero.
    private static final class DeviceEntry extends ProtoMessage {

        public DeviceEntry() {
            super(5);
        }

        @Override
        public int computeOwnSize() {
            // Fields are emitted even though every value is zero, so the device body always has
            // the same six fields and a fixed size.
            return CodedOutput.computeFloatSize(1, 0.0f) +
                    CodedOutput.computeEnumSize(2, 0) +
                    CodedOutput.computeBoolSize(3, false) +
                    CodedOutput.computeUInt32Size(4, 0) +
                    CodedOutput.computeUInt64Size(5, 0L) +
                    CodedOutput.computeUInt64Size(6, 0L);
        }

        @Override
        public void writeOwnFields(CodedOutput out) throws IOException {
            out.writeFloat(1, 0.0f);
            out.writeEnum(2, 0);
            out.writeBool(3, false);
            out.writeUInt32(4, 0);
            out.writeUInt64(5, 0L);
            out.writeUInt64(6, 0L);
        }

    }

    // Writes its entries one after another, without a tag or length of its own.
    private static final class ListEntry extends ProtoMessage {
        private final ProtoMessage[] children2;

        public ListEntry(ProtoMessage... children2) {
            // Tag 0 is never written, since writeTo and getSerializedSize are overridden. The
            // entries are kept here rather than passed to super, so the inherited children array
            // is empty.
            super(0);
            this.children2 = children2;
        }

        @Override
        public void writeTo(CodedOutput out) throws IOException {
            // No tag or length is written here, so each entry lands directly in the parent's body,
            // as a repeated field of the parent.
            for (ProtoMessage m : children2) {
                m.writeTo(out);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = 0;
            for (ProtoMessage m : children2) {
                size += m.getSerializedSize();
            }
            return size;
        }
    }

    /**
     * A tree node for one length-delimited record. Subclasses add scalar fields through
     * computeOwnSize and writeOwnFields; child records follow the node's own fields.
     */
    private abstract static class ProtoMessage {
        private final int tag;
        private final ProtoMessage[] children;

        public ProtoMessage(int tag, ProtoMessage... children) {
            this.tag = tag;
            this.children = children != null ? children : EMPTY_ENTRIES;
        }

        public int getSerializedSize() {
            // The full size is the body plus its varint length plus the tag. For a 200-byte body
            // the length takes two varint bytes, because 200 exceeds 127.
            final int size = getBodySize();
            return size + CodedOutput.computeRawVarint32Size(size) + CodedOutput.computeTagSize(tag);
        }

        /**
         * Nothing is cached: every call walks the whole subtree, and writeTo calls this again at
         * each level of the tree.
         */
        public int getBodySize() {
            int size = computeOwnSize();
            for (ProtoMessage m : children) {
                size += m.getSerializedSize();
            }
            return size;
        }

        public void writeTo(CodedOutput out) throws IOException {
            // Wire type 2 marks a length-delimited record, so a reader can skip the whole body
            // using the length that follows.
            out.writeTag(tag, 2);
            // The length must equal the bytes written below it, meaning own fields plus every
            // child's full size; otherwise readers lose their place in the stream.
            out.writeRawVarint32(getBodySize());
            writeOwnFields(out);
            for (ProtoMessage m : children) {
                m.writeTo(out);
            }
        }

        /**
         * The default covers records that only hold children, such as the application and
         * exception records.
         */
        public int computeOwnSize() {
            return 0;
        }

        public void writeOwnFields(CodedOutput out) throws IOException {
        }
    }
}
