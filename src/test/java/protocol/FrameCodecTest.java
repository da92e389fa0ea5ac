/*
 * Round-trips messages and frames through MessageCodec and FrameCodec and checks the limits each
 * one enforces. A request is a MessageCodec message carried in a data frame. The tests cover every
 * message type, the numeric-route flag, UTF-8 text, and frame bodies longer than 65535 bytes.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import exceptions.CodecException;
import org.junit.Test;

public class FrameCodecTest {

    @Test
    public void requestMessageSurvivesEncodeAndDecode() throws Exception {
        byte[] body = FrameCodec.encodeUtf8("{\"coins\":3}");
        // Type 0 with flags 0 is a request that keeps both its id and its route.
        byte[] message = MessageCodec.encode(300, 0, 0, "shop.buy", body);
        byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_DATA, message);

        FrameCodec.Frame parsed = FrameCodec.parseFrame(frame);
        assertEquals(FrameCodec.TYPE_DATA, parsed.getType());
        MessageCodec.Message decoded = MessageCodec.decode(parsed.getBody());

        assertEquals(300, decoded.getId());
        assertEquals(0, decoded.getType());
        assertEquals("shop.buy", decoded.getText());
        assertArrayEquals(body, decoded.getBody());
    }

    /**
     * Uses a fixed two-byte body; each caller then checks what its message type keeps of the id
     * and the route.
     */
    private static MessageCodec.Message roundTrip(int id, int type, int flags, String route) throws Exception {
        byte[] body = {7, 8};
        MessageCodec.Message m = MessageCodec.decode(MessageCodec.encode(id, type, flags, route, body));
        assertEquals(type, m.getType());
        assertEquals(flags, m.getFlags());
        assertArrayEquals(body, m.getBody());
        return m;
    }

    @Test
    public void otherMessageTypesSurviveEncodeAndDecode() throws Exception {
        // Type 1 carries no id, so 9 comes back as 0 while the route survives.
        MessageCodec.Message notify = roundTrip(9, 1, 0, "chat.say");
        assertEquals(0, notify.getId());
        assertEquals("chat.say", notify.getText());

        // Type 2 carries an id but no route, so "ignored" decodes as null.
        MessageCodec.Message response = roundTrip(2_000_000, 2, 0, "ignored");
        assertEquals(2_000_000, response.getId());
        assertNull(response.getText());

        assertEquals("\u00e9\u20ac", roundTrip(0, 3, 0, "\u00e9\u20ac").getText());

        // With flag 1 the route must be numeric; both 42 and 300 decode back to the same text.
        MessageCodec.Message compressed = roundTrip(5, 0, 1, "42");
        assertEquals(5, compressed.getId());
        assertEquals("42", compressed.getText());
        assertEquals("300", roundTrip(5, 0, 1, "300").getText());

        // The emoji is a surrogate pair, so it checks four-byte UTF-8 sequences alongside a
        // two-byte one.
        String emoji = "\u00e9\uD83D\uDE00!";
        assertArrayEquals(emoji.getBytes(StandardCharsets.UTF_8), FrameCodec.encodeUtf8(emoji));
        assertEquals(emoji, FrameCodec.decodeUtf8(emoji.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void everyFrameTypeSurvivesBuildAndParse() {
        // 70 000 does not fit in 16 bits. Setting the last byte makes any truncation of the body
        // visible.
        byte[] big = new byte[70_000];
        big[69_999] = 3;
        for (int type = 1; type <= 5; type++) {
            byte[] frame = FrameCodec.buildFrame(type, big);
            // The header is the type followed by the length in three big-endian bytes: 70 000 =
            // 0x011170, giving 1, 0x11, 0x70.
            assertArrayEquals(new byte[]{(byte) type, 1, 0x11, 0x70}, Arrays.copyOf(frame, 4));
            FrameCodec.Frame parsed = FrameCodec.parseFrame(frame);
            assertEquals(type, parsed.getType());
            assertArrayEquals(big, parsed.getBody());
        }
        // A null body builds a frame that parses back to an empty array, not to null.
        FrameCodec.Frame empty = FrameCodec.parseFrame(FrameCodec.buildFrame(FrameCodec.TYPE_HEARTBEAT, null));
        assertEquals(FrameCodec.TYPE_HEARTBEAT, empty.getType());
        assertEquals(0, empty.getBody().length);
    }

    @Test
    public void refusesBadRoutesTypesAndFrames() throws Exception {
        // 256 characters is one over the limit; 255 is the longest route accepted.
        char[] route = new char[256];
        Arrays.fill(route, 'r');
        assertThrows(CodecException.class, () -> MessageCodec.encode(1, 0, 0, new String(route), null));
        assertEquals(255, roundTrip(1, 0, 0, new String(route, 0, 255)).getText().length());
        // Type 4 lies outside the message types 0 to 3 and is refused.
        assertThrows(CodecException.class, () -> MessageCodec.encode(1, 4, 0, "r", null));
        // Flag 1 needs a numeric route, so "r" is refused.
        assertThrows(CodecException.class, () -> MessageCodec.encode(1, 0, 1, "r", null));

        // The header declares three body bytes, but only two follow.
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.parseFrame(new byte[]{4, 0, 0, 3, 1, 2}));
        // Two bytes are too short for the four-byte header.
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.parseFrame(new byte[]{4, 0}));
    }
}
