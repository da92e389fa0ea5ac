/*
 * Accumulates protobuf-style wire bytes in an in-memory stream: varints, zigzag varints,
 * little-endian fixed-width numbers and length-prefixed byte runs, read back with toByteArray. The
 * typed writes all end in writeRawByte. The static helpers compute zigzag values and varint
 * lengths without writing anything.
 */
package app.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import text.codec.XorCodec;

public final class ProtoWriter {

    public static final int WIRE_TYPE_FOUR = 4;

    public static final int WIRE_TYPE_EIGHT = 8;

    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return output.toByteArray();
    }

    public void writeDouble(double value) {
        writeRawLittleEndian64(Double.doubleToRawLongBits(value));
    }

    public void writeFloat(float value) {
        writeRawLittleEndian32(Float.floatToRawIntBits(value));
    }

    public void writeInt64(long value) throws IOException {
        writeRawVarint64(value);
    }

    public void writeUInt64(long value) {
        writeRawVarint64(value);
    }

    /**
     * Non-negative values take one to five bytes. A negative int is sign-extended to 64 bits and
     * takes ten: -1 becomes nine 0xFF bytes and a final 0x01.
     */
    public void writeInt32(int value) {
        if (value >= 0) {
            writeRawVarint32(value);
        }
        else {
            // Must sign-extend.
            writeRawVarint64(value);
        }
    }

    public void writeFixed64(long value) throws IOException {
        writeRawLittleEndian64(value);
    }

    public void writeFixed32(int value) throws IOException {
        writeRawLittleEndian32(value);
    }

    public void writeBool(boolean value) throws IOException {
        writeRawByte(value ? 1 : 0);
    }

    public void writeString(String value) throws IOException {
        // Length-prefixed with the byte count in the charset named by XorCodec.decode. An unknown
        // charset name throws UnsupportedEncodingException, which the IOException clause covers.
        byte[] bytes = value.getBytes(XorCodec.decode(new byte[]{}, ""));
        writeRawVarint32(bytes.length);
        writeBytes(bytes);
    }

    public void writeUInt32(int value) throws IOException {
        writeRawVarint32(value);
    }

    public void writeVarintInt(int value) throws IOException {
        writeInt32(value);
    }

    public void writeSFixed32(int value) throws IOException {
        writeRawLittleEndian32(value);
    }

    public void writeSFixed64(long value) throws IOException {
        writeRawLittleEndian64(value);
    }

    public void writeSInt32(int value) {
        writeRawVarint32(zigZag32(value));
    }

    public void writeSInt64(long value) throws IOException {
        writeRawVarint64(zigZag64(value));
    }

    public void writeByte(final byte value) {
        output.write(value);
    }

    public void writeRawByte(final int value) {
        writeByte((byte) value);
    }

    public void writeBytes(final byte[] value) {
        writeBytesRange(value, 0, value.length);
    }

    public void writeBytesRange(final byte[] value, int offset, int length) {
        output.write(value, offset, length);
    }

    /**
     * Emits seven bits per byte, low group first, with 0x80 set on every byte but the last; 300
     * becomes 0xAC 0x02. The unsigned shift makes a negative int finish after five bytes.
     */
    public void writeRawVarint32(int value) {
        while (true) {
            if ((value & ~0x7F) == 0) {
                writeRawByte(value);
                return;
            }
            else {
                writeRawByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * Same scheme over 64 bits, ending after at most ten bytes.
     */
    public void writeRawVarint64(long value) {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                writeRawByte((int) value);
                return;
            }
            else {
                writeRawByte(((int) value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * Lowest byte first, so 0x01020304 is written as 04 03 02 01.
     */
    public void writeRawLittleEndian32(int value) {
        writeRawByte((value) & 0xFF);
        writeRawByte((value >> 8) & 0xFF);
        writeRawByte((value >> 16) & 0xFF);
        writeRawByte((value >> 24) & 0xFF);
    }

    public void writeRawLittleEndian64(long value) {
        writeRawByte(((int) value) & 0xFF);
        writeRawByte(((int) (value >> 8)) & 0xFF);
        writeRawByte(((int) (value >> 16)) & 0xFF);
        writeRawByte(((int) (value >> 24)) & 0xFF);
        writeRawByte(((int) (value >> 32)) & 0xFF);
        writeRawByte(((int) (value >> 40)) & 0xFF);
        writeRawByte(((int) (value >> 48)) & 0xFF);
        writeRawByte(((int) (value >> 56)) & 0xFF);
    }

    /**
     * Moves the sign into bit 0 so values of small magnitude stay small: 0→0, -1→1, 1→2, -2→3.
     */
    public static long zigZag64(final long l) {
        return (l << 1) ^ (l >> 63);
    }

    /**
     * Counts the seven-bit groups the value needs by finding the first mask whose high bits are
     * all clear; 300 needs 2, and any negative value needs 10.
     */
    public static int varint64Size(final long value) {
        if ((value & (0xffffffffffffffffL << 7)) == 0) {
            return 1;
        }
        if ((value & (0xffffffffffffffffL << 14)) == 0) {
            return 2;
        }
        if ((value & (0xffffffffffffffffL << 21)) == 0) {
            return 3;
        }
        if ((value & (0xffffffffffffffffL << 28)) == 0) {
            return 4;
        }
        if ((value & (0xffffffffffffffffL << 35)) == 0) {
            return 5;
        }
        if ((value & (0xffffffffffffffffL << 42)) == 0) {
            return 6;
        }
        if ((value & (0xffffffffffffffffL << 49)) == 0) {
            return 7;
        }
        if ((value & (0xffffffffffffffffL << 56)) == 0) {
            return 8;
        }
        if ((value & (0xffffffffffffffffL << 63)) == 0) {
            return 9;
        }
        return 10;
    }

    /**
     * 32-bit form of zigZag64, so -2 becomes 3.
     */
    public static int zigZag32(final int n) {
        return (n << 1) ^ (n >> 31);
    }

    /**
     * 32-bit version capped at five bytes, so any negative int reports 5.
     */
    public static int varint32Size(final int value) {
        if ((value & (0xffffffff << 7)) == 0) {
            return 1;
        }
        if ((value & (0xffffffff << 14)) == 0) {
            return 2;
        }
        if ((value & (0xffffffff << 21)) == 0) {
            return 3;
        }
        if ((value & (0xffffffff << 28)) == 0) {
            return 4;
        }
        return 5;
    }

}
