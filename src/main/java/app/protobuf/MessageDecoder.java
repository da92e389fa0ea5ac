/*
 * Turns protobuf-style bytes back into JSON text by walking a schema object keyed by event name.
 * decode resets the shared buffer and offset. decodeMessage then loops: it reads a varint key,
 * maps the field number to a field name through the message's tag table, and dispatches on the
 * field rule to readValue or decodeRepeated. Nested messages recurse into decodeMessage with a
 * tighter limit. Each read moves the ByteBuffer position and the offset field together, and that
 * state lives on the instance, so one decoder handles one input at a time.
 */
package app.protobuf;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;
import exceptions.ProtoException;
import util.Strings;

public class MessageDecoder {

    private JSONObject schema;

    /**
     * Wraps the current call's input; after every read its position equals offset.
     */
    private ByteBuffer buffer;

    /**
     * Bytes consumed so far; decodeMessage compares it with each message's absolute end limit.
     */
    private int offset;

    public MessageDecoder(){}

    public MessageDecoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * Throws ProtoException for an empty event name or null bytes and returns null when no schema
     * is set. A schema with no entry for the event makes getJSONObject throw JSONException.
     */
    public String decode(String eventName, byte[] bytes) throws ProtoException, JSONException {
        if (Strings.isEmpty(eventName) || bytes == null) {
            throw new ProtoException(XorCodec.decode(new byte[]{}, "") + eventName);
        }
        // Both cursors restart at zero, so a reused decoder carries no position over from an
        // earlier call.
        buffer = ByteBuffer.wrap(bytes);
        offset = 0;
        JSONObject jsonObject = null;
        JSONObject result = null;
        if (schema != null) {
            JSONObject rootMessageDesc = schema.getJSONObject(eventName);
            jsonObject = new JSONObject();
            // The root message spans the whole array, so its limit is bytes.length.
            result = decodeMessage(jsonObject, rootMessageDesc, bytes.length);
            return result.toString();
        }
        return null;
    }

    /**
     * Reads fields until offset reaches limit, which is an absolute buffer position, not a length;
     * a nested message passes offset plus its byte length. A tag missing from the tag table makes
     * getString throw JSONException.
     */
    private JSONObject decodeMessage(
        JSONObject jsonObject,
        JSONObject messageDesc,
        final int limit
    )
        throws JSONException {
        while (offset < limit) {
            JSONObject keyData = readKey();
            JSONObject tags = messageDesc.getJSONObject(XorCodec.decode(new byte[]{}, ""));
            // The field number is the varint key shifted right by three, as split in readKey; the
            // tag table is keyed by its decimal string.
            int tag = keyData.getInt(XorCodec.decode(new byte[]{}, ""));
            keyData.getInt(XorCodec.decode(new byte[]{}, ""));
            String key = tags.getString("" + tag);

            JSONObject fieldDesc = messageDesc.getJSONObject(key);
            String fieldItem = fieldDesc.getString(XorCodec.decode(new byte[]{}, ""));
            String fieldType = fieldDesc.getString(XorCodec.decode(new byte[]{}, ""));
            // The rule string must exactly match a FieldRule constant name, or valueOf throws
            // IllegalArgumentException.
            switch (FieldRule.valueOf(fieldItem)) {
                case SINGULAR:
                case OPTIONAL: {
                    Object value = readValue(fieldType, messageDesc);
                    jsonObject.put(key, value);
                    break;
                }
                case REPEATED: {
                    // Several occurrences of the same repeated field append to one array, so the
                    // values still decode into a single list.
                    if (jsonObject.isNull(key)) {
                        jsonObject.put(key, new JSONArray());
                    }
                    JSONArray array = jsonObject.getJSONArray(key);
                    decodeRepeated(array, fieldType, messageDesc);
                    break;
                }
                default: break;
            }
        }
        return jsonObject;
    }

    /**
     * Peeks a four-byte big-endian key at offset without moving either cursor. It reports whether
     * that field number is absent from the root schema's tag table.
     */
    private boolean isFieldMissing() throws JSONException {
        JSONObject tags = schema.getJSONObject(XorCodec.decode(new byte[]{}, ""));
        JSONObject keyData = peekRawIntKey();
        int tag = keyData.getInt(XorCodec.decode(new byte[]{}, ""));
        return tags.isNull("" + tag);
    }

    /**
     * Splits a varint key into its low three bits and the bits above them. Key 18 gives 2 and 2,
     * the reverse of computeTag for tag 2 with value 2.
     */
    private JSONObject readKey() throws JSONException {
        int key = (int) readVarint();
        JSONObject result = new JSONObject();
        result.put(XorCodec.decode(new byte[]{}, ""),
            key & 7);
        result.put(XorCodec.decode(new byte[]{}, ""),
            key >> 3);
        return result;
    }

    /**
     * Same split as readKey, but the key is a fixed four-byte big-endian int from readRawInt,
     * which advances offset by four.
     */
    private JSONObject readRawIntKey() throws JSONException {
        byte[] rawKey = readRawInt(false);
        int key = ByteUtils.toInt(rawKey);
        JSONObject result = new JSONObject();
        result.put(XorCodec.decode(new byte[]{}, ""),
            key & 7);
        result.put(XorCodec.decode(new byte[]{}, ""),
            key >> 3);
        return result;
    }

    /**
     * Like readRawIntKey but leaves offset and the buffer position unchanged.
     */
    private JSONObject peekRawIntKey() throws JSONException {
        byte[] rawKey = peekRawInt();
        int key = ByteUtils.toInt(rawKey);
        JSONObject result = new JSONObject();
        result.put(XorCodec.decode(new byte[]{}, ""),
            key & 7);
        result.put(XorCodec.decode(new byte[]{}, ""),
            key >> 3);
        return result;
    }

    /**
     * The type string is prefixed before the FieldType lookup. Any type without its own case is
     * looked up as a nested message in the description's sub-message table, and the method returns
     * null when that name is not found.
     */
    private Object readValue(String type, JSONObject messageDesc)
            throws JSONException {
        FieldType fieldType =
                FieldType.fromName(XorCodec.decode(new byte[]{}, "") + type);
        switch (fieldType) {
            case DOUBLE: {
                // The absolute read on a little-endian duplicate leaves the shared buffer's order
                // and position alone, so offset is advanced by eight and the position is then
                // synced to it.
                double val = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getDouble(offset);
                offset += Double.SIZE >> 3;
                ((Buffer) buffer).position(offset);
                return val;
            }
            case FLOAT: {
                float val = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getFloat(offset);
                // Same pattern as DOUBLE, with four bytes.
                offset += Float.SIZE >> 3;
                ((Buffer) buffer).position(offset);
                return val;
            }
            case STRING: {
                // Strings are a varint byte count followed by that many bytes, decoded with
                // SchemaConverter.charset. The relative get advances the buffer, and offset is
                // advanced by the same length so the two stay in step.
                int length = (int) readVarint();
                byte[] val = new byte[length];
                buffer.get(val, 0, length);
                offset += length;
                return new String(val, SchemaConverter.charset);
            }
            case INT32: {
                return (int) readVarint();
            }
            case SINT32: {
                int n = (int) readVarint();
                // Undoes zigzag encoding: n = 3 gives 1 ^ -1 = -2, and n = 4 gives 2.
                return (n >>> 1) ^ -(n & 1);
            }
            case UINT32: {
                // Returns the full long, so a value above Integer.MAX_VALUE keeps its magnitude.
                return readVarint();
            }
            default: {
                JSONObject subMessages;
                // A missing sub-message table is treated as empty, which sends every unmatched
                // type to the null return.
                if (messageDesc.isNull(XorCodec.decode(new byte[]{}, ""))) {
                    subMessages = new JSONObject();
                }
                else {
                    subMessages = messageDesc
                            .getJSONObject(XorCodec.decode(new byte[]{}, ""));
                }
                if (!subMessages.isNull(type)) {
                    JSONObject subMessage = subMessages.getJSONObject(type);
                    // A nested message is length-prefixed. Its limit is computed after the prefix
                    // is read, so it is the absolute end of the nested bytes.
                    int length = (int) readVarint();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = decodeMessage(jsonObject,
                        subMessage, offset + length);
                    return jsonObject;
                }
            }
        }
        return null;
    }

    /**
     * Strings and bytes carry one element per key. Other types carry a varint element count
     * followed by that many values, matching what encodeRepeated writes.
     */
    private void decodeRepeated(
        JSONArray jsonArray,
        String type,
        JSONObject messageDesc
    ) throws JSONException {
        FieldType fieldType = FieldType.fromName(type);
        // string由于是按照length-prefix的方式进行编码的，所以本身其实不是packed属性的
        if (fieldType == FieldType.STRING || fieldType == FieldType.BYTES) {
            Object obj = readValue(type, messageDesc);
            jsonArray.put(obj);
        }
        else {
            // 其余类型的数组按packed方式读取：先读元素个数，再依次读取元素
            int length = (int) readVarint();
            for (int i = 0; i < length; i++) {
                Object obj = readValue(type, messageDesc);
                jsonArray.put(obj);
            }
        }
    }

    /**
     * A relative get plus the increment keeps the buffer position and offset equal.
     */
    private byte readByte() {
        byte res = buffer.get();
        offset++;
        return res;
    }

    /**
     * Base-128 varint, low group first: each byte adds its low seven bits at the next seven-bit
     * step. A negative signed byte means the continuation bit is set. Bytes 0xAC 0x02 give 0x2C |
     * (0x02 << 7) = 300.
     */
    private long readVarint() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while (b < 0);
        return value;
    }

    /**
     * Reads a big-endian int at offset with an absolute get and copies it into a new four-byte
     * array. When peek is false, offset and the buffer position both move forward by four;
     * otherwise neither moves.
     */
    private byte[] readRawInt(boolean peek) {
        final ByteBuffer allocate = ByteBuffer.allocate(4);
        final int oldOffset = offset;
        int move = 0;
        if (peek) {
            move = 1;
        }
        allocate.putInt(buffer.getInt(oldOffset));

        final int newOffset = oldOffset + (Integer.SIZE >> 3);
        // 仅在非预读时移动读取位置
        if (move == 0) {
            offset = newOffset;
            ((Buffer) buffer).position(newOffset);
        }

        ((Buffer) allocate).flip();
        return allocate.array();
    }

    private byte[] peekRawInt() {
        return readRawInt(true);
    }

}
