/*
 * Converts between strings and UTF-8 bytes by hand, and wraps payloads in frames made of a 4-byte
 * header followed by a body. buildFrame writes a type byte and a 24-bit big-endian payload length
 * ahead of the payload. parseFrame reads that header back into a Frame and checks the length
 * against the bytes actually present. MessageCodec also calls the UTF-8 helpers for its text
 * fields.
 */
package protocol;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FrameCodec {
    public static final int TYPE_HELLO = 1;
    public static final int TYPE_ACK = 2;
    public static final int TYPE_DATA = 4;
    public static final int TYPE_BLOB = 4;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_ERROR = 5;

    /**
     * Holds a frame's type and body; parseFrame always supplies a non-null body, which is
     * zero-length when the header length is 0.
     */
    public static class Frame {
        int type;
        byte[] body;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Encodes one code point per step and picks 1 to 4 bytes by its range. For example, 'é' (233)
     * becomes (233>>6)|192 = 195 followed by (233&63)|128 = 169.
     */
    public static byte[] encodeUtf8(String s) {
        // Three bytes per UTF-16 char is always enough: a BMP char needs at most 3 bytes, and a
        // surrogate pair (two chars) needs 4.
        byte[] bytes = new byte[s.length() * 3];
        int offset = 0;
        for (int i = 0; i < s.length(); i++) {
            int code = s.codePointAt(i);
            int[] data = null;
            if (code <= 127) {
                data = new int[]{code};
            } else if (code <= 2047) {
                data = new int[2];
                data[0] = (code >> 6) | 192;
                data[1] = (code & 63) | 128;
            } else if (code <= 65535) {
                data = new int[3];
                data[0] = (code >> 12) | 224;
                data[1] = ((code & 4032) >> 6) | 128;
                data[2] = (code & 63) | 128;
            } else {
                data = new int[4];
                data[0] = (code >> 18) | 240;
                data[1] = ((code >> 12) & 63) | 128;
                data[2] = ((code >> 6) & 63) | 128;
                data[3] = (code & 63) | 128;
                i++; // the low surrogate belongs to this code point
            }
            for (int dataByte : data) {
                bytes[offset] = (byte) dataByte;
                offset++;
            }
        }
        // Trims the oversized buffer down to the bytes actually written.
        return Arrays.copyOfRange(bytes, 0, offset);
    }

    /**
     * Picks the sequence length from the lead byte: below 128 is one byte, below 224 two, below
     * 240 three, otherwise four. Each continuation byte contributes its low 6 bits. A sequence cut
     * off by the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeUtf8(byte[] data) {
        int len = data.length;
        int offset = 0;
        List<Integer> chars = new LinkedList<>();
        while (offset < len) {
            int cc = data[offset] & 0xff;
            int code = 0;
            if (cc < 128) {
                code = cc;
                offset++;
            } else if (cc < 224) {
                code = ((cc & 63) << 6) + 
                (data[offset + 1] & 0xff & 63);
                offset += 2;
            } else if (cc < 240) {
                code = ((cc & 15) << 12) + 
                ((data[offset + 1] & 0xff & 63) << 6) + 
                (data[offset + 2] & 0xff & 63);
                offset += 3;
            } else {
                code = ((cc & 7) << 18) + 
                ((data[offset + 1] & 0xff & 63) << 12) + 
                ((data[offset + 2] & 0xff & 63) << 6) + 
                (data[offset + 3] & 0xff & 63);
                offset += 4;
            }
            chars.add(code);
        }
        // Code points go into an int array so the String constructor can rebuild surrogate pairs
        // for values above 65535.
        int[] codes = new int[chars.size()];
        for (int i = 0; i < chars.size(); i++) {
            codes[i] = chars.get(i);
        }
        return new String(codes, 0, chars.size());
    }

    /**
     * Byte 0 holds the low 8 bits of type and bytes 1 to 3 hold the payload length big-endian, so
     * a 300-byte payload gives 0x00 0x01 0x2C. A null payload yields a bare 4-byte header with
     * length 0.
     */
    public static byte[] buildFrame(int type, byte[] payload) {
        int len = payload != null ? payload.length : 0;
        byte a1 = (byte) type;
        byte a2 = (byte) (len >> 16);
        byte a3 = (byte) (len >> 8);
        byte a4 = (byte) (len);
        byte[] frame = new byte[len + 4];
        frame[0] = a1;
        frame[1] = a2;
        frame[2] = a3;
        frame[3] = a4;
        if (payload != null) {
            for (int i = 0; i < payload.length; i++) {
                frame[i + 4] = payload[i];
            }
        }
        return frame;
    }

    /**
     * Works on a copy of the input and ignores bytes beyond the declared length. Because the type
     * is read as a signed byte, type values 128 to 255 come back negative.
     */
    public static Frame parseFrame(byte[] rawFrame) {
        byte[] data = Arrays.copyOf(rawFrame, rawFrame.length);
        if (data.length < 4) {
            throw new IllegalArgumentException("frame shorter than header");
        }
        byte type = data[0];
        int p2 = data[1] & 0xff;
        int p3 = data[2] & 0xff;
        int p4 = data[3] & 0xff;
        // Rebuilds the 24-bit length; for example, 0x00 0x01 0x2C gives 300.
        int len = (p2 << 16) | (p3 << 8) | p4;
        if (len > data.length - 4) {
            throw new IllegalArgumentException("frame length exceeds available data");
        }
        byte[] body = null;
        if (len > 0) {
            body = new byte[len];
        } else {
            body = new byte[0];
        }
        for (int i = 0; i < body.length; i++) {
            body[i] = data[i + 4];
        }
        return new Frame(type, body);
    }

    private static void discard(byte[] arr) {}
}
