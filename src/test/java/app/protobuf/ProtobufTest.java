/*
 * Tests the protobuf writer, the schema converter and the JSON-schema message codec. The writer
 * test pushes one value of each wire kind into a single ProtoWriter and compares the whole stream
 * once at the end. Because of that, the order of the writes must match the expected hex token by
 * token. The codec test first installs one schema object in both setSchemas slots, then replaces
 * it with a nested schema before the last decode.
 */
package app.protobuf;

import static org.junit.Assert.*;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;

import exceptions.ProtoException;
import okio.ByteString;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ProtobufTest {

    @Test
    public void protoWriterWritesEveryKind() throws Exception {
        ProtoWriter w = new ProtoWriter();
        w.writeInt32(300);
        w.writeInt32(-1);
        w.writeVarintInt(1);
        w.writeUInt32(-1);
        w.writeSInt32(-1);
        w.writeSInt32(-2);
        w.writeSInt32(2);
        w.writeSInt64(-3L);
        w.writeInt64(1L << 35);
        w.writeUInt64(127);
        w.writeBool(true);
        w.writeFixed32(1);
        w.writeSFixed32(-2);
        w.writeFixed64(1);
        w.writeSFixed64(-1);
        w.writeFloat(1f);
        w.writeDouble(1d);
        w.writeBytes(new byte[]{7, 8});
        w.writeBytesRange(new byte[]{1, 2, 3}, 1, 1);
        w.writeByte((byte) 9);
        // An int wider than a byte goes in here, and the stream's final token shows that only its
        // low eight bits are written.
        w.writeRawByte(0x1ff);
        assertArrayEquals(ByteString.decodeHex(("ac02 ffffffffffffffffff01 01 ffffffff0f 01 03 04 05 808080808001 7f 01"
                + " 01000000 feffffff 0100000000000000 ffffffffffffffff 0000803f 000000000000f03f 0708 02 09 ff").replace(" ", "")).toByteArray(),
                w.toByteArray());

        // Zigzag is (n << 1) ^ (n >> 31); for MIN_VALUE the shift gives 0 and the sign gives -1,
        // so the result is -1, that is, all 32 bits set.
        assertEquals(-1, ProtoWriter.zigZag32(Integer.MIN_VALUE));
        assertEquals(-1L, ProtoWriter.zigZag64(Long.MIN_VALUE));
        // A varint carries 7 bits per byte. An unsigned 32-bit value therefore needs at most
        // ceil(32/7) = 5 bytes, and a 64-bit one ceil(64/7) = 10.
        assertEquals(5, ProtoWriter.varint32Size(-1));
        assertEquals(10, ProtoWriter.varint64Size(-1));
        // the string charset name is hidden ("")
        assertThrows(UnsupportedEncodingException.class, () -> w.writeString("a"));
    }

    @Test
    public void schemaConverterStopsAtHiddenCharsetName() {
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                () -> SchemaConverter.convertSchema(new JSONObject()));
        assertTrue(e.getCause() instanceof IllegalCharsetNameException);
    }

    @Test
    public void codecStopsAtHiddenSchemaKeys() throws Exception {
        // a message "chat" with field n (tag 1); rule, type, tag, tags and sub-messages share the key ""
        JSONObject schema = new JSONObject("{\"chat\":{\"\":{\"1\":\"n\"},\"n\":{\"\":\"OPTIONAL\"}}}");
        MessageCodec codec = new MessageCodec();
        codec.setSchemas(schema, schema);

        // A message name absent from the schema ends in ProtoException.
        assertThrows(ProtoException.class, () -> codec.encode("other", "{\"n\":1}"));
        // validate reads the field's rule "OPTIONAL" again as its sub-message object
        assertThrows(JSONException.class, () -> codec.encode("chat", "{\"n\":1}"));

        // decode finds field n, reads its type "OPTIONAL" as a message type it has no schema for,
        // so n is dropped and its value byte is then read as the next key (tag 0: unknown)
        assertEquals("{}", codec.decode("chat", new byte[]{8}));
        assertThrows(JSONException.class, () -> codec.decode("chat", new byte[]{8, 5}));

        // n as a nested message (its type name "OPTIONAL" found among the sub-messages) holding a
        // repeated r: one run of 200 elements, then 63 runs of one; 129 bytes in all
        JSONObject nested = new JSONObject("{\"chat\":{\"\":{\"1\":\"n\",\"OPTIONAL\":"
                + "{\"\":{\"2\":\"r\"},\"r\":{\"\":\"REPEATED\"}}},\"n\":{\"\":\"OPTIONAL\"}}}");
        codec.setSchemas(nested, nested);
        byte[] bytes = new byte[132];
        // 8 is the key for field 1. 0x81,0x01 is the varint 1 + 128 = 129, the length of n's body
        // from index 3 to 131. 0x12 is field 2 length-delimited, and 0xc8,0x01 is 72 + 128 = 200,
        // the first run's count.
        System.arraycopy(new byte[]{8, (byte) 0x81, 1, 0x12, (byte) 0xc8, 1}, 0, bytes, 0, 6);
        // Fills the remaining 126 bytes with 63 pairs, each a field-2 key followed by a count of
        // one.
        for (int i = 6; i < bytes.length; i += 2) {
            bytes[i] = 0x12;
            bytes[i + 1] = 1;
        }
        // 200 from the first run plus 63 runs of one gives 263 elements.
        assertEquals(263, new JSONObject(codec.decode("chat", bytes)).getJSONObject("n").getJSONArray("r").length());
    }
}
