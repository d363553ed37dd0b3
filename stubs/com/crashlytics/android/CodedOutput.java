// Replacement for Crashlytics' protobuf writer (outside code, not served): hands on to
// protobuf-java's CodedOutputStream.
package com.crashlytics.android;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

final class CodedOutput {
    private final CodedOutputStream out;

    private CodedOutput(OutputStream out) {
        this.out = CodedOutputStream.newInstance(out);
    }

    public static CodedOutput newInstance(OutputStream out) {
        return new CodedOutput(out);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public static int computeUInt64Size(int field, long value) {
        return CodedOutputStream.computeUInt64Size(field, value);
    }

    public static int computeUInt32Size(int field, int value) {
        return CodedOutputStream.computeUInt32Size(field, value);
    }

    public static int computeBytesSize(int field, ByteLog value) {
        return CodedOutputStream.computeBytesSize(field, value.bytes);
    }

    public static int computeFloatSize(int field, float value) {
        return CodedOutputStream.computeFloatSize(field, value);
    }

    public static int computeEnumSize(int field, int value) {
        return CodedOutputStream.computeEnumSize(field, value);
    }

    public static int computeBoolSize(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    public static int computeRawVarint32Size(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    public static int computeTagSize(int field) {
        return CodedOutputStream.computeTagSize(field);
    }

    public void writeUInt64(int field, long value) throws IOException {
        out.writeUInt64(field, value);
    }

    public void writeUInt32(int field, int value) throws IOException {
        out.writeUInt32(field, value);
    }

    public void writeBytes(int field, ByteLog value) throws IOException {
        out.writeBytes(field, value.bytes);
    }

    public void writeFloat(int field, float value) throws IOException {
        out.writeFloat(field, value);
    }

    public void writeEnum(int field, int value) throws IOException {
        out.writeEnum(field, value);
    }

    public void writeBool(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    public void writeTag(int field, int wireType) throws IOException {
        out.writeTag(field, wireType);
    }

    public void writeRawVarint32(int value) throws IOException {
        out.writeUInt32NoTag(value);
    }
}
