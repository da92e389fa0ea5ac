/*
 * Packs a message into a compact byte layout and unpacks it again. A header byte carries the type
 * in bits 1 to 3 and a flag in bit 0. Types 0 and 2 then carry a base-128 id, types 0, 1 and 3
 * carry a text field, and all remaining bytes form the body. encode sizes the buffer first, then
 * calls writeHeader, writeId, writeText and writeBody in that order, each returning the offset
 * where the next part starts. decode walks the same layout from the front.
 */
package protocol;

import java.util.Arrays;

import exceptions.CodecException;
import org.json.JSONObject;
import text.codec.XorCodec;

public class MessageCodec {
    public static final int STATE_ACTIVE = 1;
    public static final int STATUS_OK = 1;
    public static final int MODE_SIGNED = 2;
    public static final String DECODED_TEXT = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final int STATE_PENDING = 2;
    public static final int STATE_NONE = 0;
    public static final int MODE_PLAIN = 1;
    public static final int MAX_UNSIGNED_SHORT = 65535;
    public static final int STATE_CLOSED = 3;
    public static final int MASK_BITS = 7;
    public static final int STATE_READY = 1;
    public static final int PRIORITY_LOW = 5;

    /**
     * Holder for a built or decoded message; decode leaves json null.
     */
    public static class Message {
        int id;
        int type;
        int flags;
        String text;
        byte[] body;
        JSONObject json;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }

        public Message(int id, int type, int flags, String text, byte[] body) {
            this.id = id;
            this.type = type;
            this.flags = flags;
            this.text = text;
            this.body = body;
        }

        /**
         * Lists id, type, flags, text, body and json in that order, and leaves json out when it is
         * null.
         */
        @Override
        public String toString() {
            return XorCodec.xorDecodeToString(new byte[]{}, "") + this.id + 
            XorCodec.xorDecodeToString(new byte[]{}, "") + this.type + 
            XorCodec.xorDecodeToString(new byte[]{}, "") + this.flags + 
            XorCodec.xorDecodeToString(new byte[]{}, "") + this.text + 
            XorCodec.xorDecodeToString(new byte[]{}, "") + Arrays.toString(this.body) + 
            XorCodec.xorDecodeToString(new byte[]{}, "") + 
            (this.json != null ? this.json.toString() : "") + 
            XorCodec.xorDecodeToString(new byte[]{}, "");
        }

        public String headerKey() {
            return XorCodec.xorDecodeToString(new byte[]{}, "") + this.flags + XorCodec.xorDecodeToString(new byte[]{}, "") + this.text;
        }

        public String toSummary() {
            return XorCodec.xorDecodeToString(new byte[]{}, "") + 
            this.flags + XorCodec.xorDecodeToString(new byte[]{}, "") + 
            this.text + XorCodec.xorDecodeToString(new byte[]{}, "") + 
            (this.json != null ? this.json.toString() : "");
        }
    }

    /**
     * Expects at least one byte; an empty array throws ArrayIndexOutOfBoundsException at the
     * header read.
     */
    public static Message decode(byte[] data) {
        byte[] copy = Arrays.copyOf(data, data.length);
        int offset = 0;
        int len = copy.length;
        byte hb = copy[offset++];
        int hb0 = hb & 0xff;
        // Bit 0 is the flag and bits 1 to 3 are the type, so a header byte of 0x05 gives flags 1
        // and type 2.
        int flags = hb0 & 0x01;
        int type = (hb0 >> 1) & 7;

        int id = 0;
        if (hasId(type)) {
            // id is a base-128 varint, lowest 7-bit group first
            int b = 0;
            int mp = 0;
            do {
                b = copy[offset] & 0xff;
                // Math.pow yields a double, and the compound assignment narrows the sum back to
                // int. Bytes 0xAC 0x02 give 44 + 2*128 = 300.
                id += (b & 127) * Math.pow(2, 7 * mp);
                offset++;
                mp++;
            } while (b >= 128);
        }

        // Types without a text field keep a null text.
        String text = null;
        if (hasText(type)) {
            text = "";
            // With the flag set, the text is a 2-byte big-endian number rendered in decimal, so
            // 0x01 0x2C gives "300".
            if (flags != 0) {
                text = "" + 
                ((copy[offset++] & 0xff) << 8 | copy[offset++] & 0xff);
            } else {
                // Otherwise a single length byte precedes the UTF-8 text, and a length of 0 leaves
                // text as the empty string rather than null.
                int textLength = copy[offset++] & 0xff;
                if (textLength > 0) {
                    byte[] textBytes = new byte[textLength];
                    copyBytes(textBytes, 0, copy, offset, textLength);
                    text = FrameCodec.decodeUtf8(textBytes);
                }
                offset += textLength;
            }
        }

        // Every byte after the header, id and text belongs to the body, which may be empty.
        int bodyLength = len - offset;
        byte[] body = new byte[bodyLength];
        copyBytes(body, 0, copy, offset, bodyLength);
        return new Message(id, type, flags, text, body);
    }

    /**
     * Computes the exact buffer size before writing anything. The size is 1 header byte, plus the
     * id's varint length, plus either 2 bytes for flagged text or 1 length byte and the UTF-8
     * bytes, plus the body.
     */
    public static byte[] encode(int id, int type, int flags, String text, byte[] body) throws CodecException {
        int length = (hasId(type) ? idLength(id) : 0) + 1;
        byte[] textBytes = null;
        if (hasText(type)) {
            if (flags != 0) {
                textBytes = new byte[2];
                try {
                    // Flagged text must parse as an integer, so a null or non-numeric text turns
                    // into a CodecException. Only the low 16 bits of the number are kept in the
                    // two bytes.
                    int code = Integer.parseInt(text);
                    textBytes[0] = (byte) (code >> 8);
                    textBytes[1] = (byte) code;
                    length += 2;
                } catch (NumberFormatException e) {
                    throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, ""), e);
                }
            } else {
                // The length byte is counted even for null text, because writeText then writes a
                // single 0.
                length++;
                if (text != null) {
                    textBytes = FrameCodec.encodeUtf8(text);
                    // The length prefix is one byte, so any text longer than 255 encoded bytes is
                    // refused.
                    if (textBytes.length > 255) {
                        throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, ""));
                    }
                    length += textBytes.length;
                }
            }
        }
        byte[] buffer = new byte[body != null ? length + body.length : length];
        int offset = writeHeader(type, flags, buffer, 0);
        if (hasId(type)) {
            offset = writeId(id, buffer, offset);
        }
        if (hasText(type)) {
            offset = writeText(flags, textBytes, buffer, offset);
        }
        if (body != null) {
            writeBody(body, buffer, offset);
        }
        return buffer;
    }

    /**
     * Accepts only types 0 to 3, although decode reads three type bits. Any non-zero flags value
     * becomes bit 0.
     */
    public static int writeHeader(int type, int flags, byte[] buffer, int offset) throws CodecException {
        if (type != 0 && type != 1 && type != 2 && type != 3) {
            throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, "") + type);
        }
        buffer[offset] = (byte) (type << 1 | (flags != 0 ? 1 : 0));
        return offset + 1;
    }

    /**
     * Writes the lowest 7-bit group first and sets bit 7 on every byte except the last. For
     * example, 300 writes 172 (44 plus the continuation bit) and then 2. An id of 0 still writes
     * one byte.
     */
    public static int writeId(int id, byte[] buffer, int offset) {
        while (true) {
            int digit = id % 128;
            id = id / 128;
            if (id != 0) {
                digit += 128;
            }
            int next = offset + 1;
            buffer[offset] = (byte) digit;
            if (id == 0) {
                return next;
            }
            offset = next;
        }
    }

    /**
     * Returns the offset just after the text. Flagged text must arrive as exactly two bytes and is
     * written unchanged. Plain text gets its length byte, then its bytes. Null plain text becomes
     * a single zero byte, which decode reads back as empty text.
     */
    public static int writeText(int flags, byte[] textBytes, byte[] buffer, int offset) throws CodecException {
        int end;
        if (flags != 0) {
            if (textBytes.length != 2) {
                throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, ""));
            }
            int code = (textBytes[0] & 0xff) << 8 | textBytes[1] & 0xff;
            if (code > MAX_UNSIGNED_SHORT) {
                throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, ""));
            }
            int next = offset + 1;
            buffer[offset] = (byte) (code >> 8);
            end = next + 1;
            buffer[next] = (byte) code;
        } else if (textBytes != null) {
            int next = offset + 1;
            buffer[offset] = (byte) textBytes.length;
            copyBytes(buffer, next, textBytes, 0, textBytes.length);
            end = next + textBytes.length;
        } else {
            buffer[offset] = 0;
            end = offset + 1;
        }
        return end;
    }

    /**
     * The buffer must already have room for the whole body, as encode sizes it that way.
     */
    public static int writeBody(byte[] body, byte[] buffer, int offset) {
        copyBytes(buffer, offset, body, 0, body.length);
        return offset + body.length;
    }

    /**
     * Copies count elements one at a time, so a count of 0 copies nothing. A range running past
     * either array's end throws ArrayIndexOutOfBoundsException.
     */
    public static void copyInts(int[] dest, int destOffset, int[] src, int srcOffset, int count) {
        int copied = 0;
        while (copied < count) {
            dest[destOffset] = src[srcOffset];
            copied++;
            destOffset++;
            srcOffset++;
        }
    }

    /**
     * Same element-by-element copy for bytes; both encode and decode use it for text and body.
     */
    public static void copyBytes(byte[] dest, int destOffset, byte[] src, int srcOffset, int count) {
        int copied = 0;
        while (copied < count) {
            dest[destOffset] = src[srcOffset];
            copied++;
            destOffset++;
            srcOffset++;
        }
    }

    /**
     * Type 0 has both an id and text, type 2 only an id, and types 1 and 3 only text. encode and
     * decode both rely on these two checks to agree on the layout.
     */
    public static boolean hasId(int type) {
        return type == 0 || type == 2;
    }

    public static boolean hasText(int type) {
        return type == 0 || type == 1 || type == 3;
    }

    /**
     * Counts 7-bit groups to match what writeId writes for non-negative ids, with a minimum of
     * one. For 300, the shifts give 2 and then 0, so the count is 2.
     */
    public static int idLength(int id) {
        int count = 0;
        do {
            count++;
            id >>= 7;
        } while (id > 0);
        return count;
    }
}
