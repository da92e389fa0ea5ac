package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameCodecTest {

    @Test
    public void requestMessageSurvivesEncodeAndDecode() throws Exception {
        byte[] body = FrameCodec.encodeUtf8("{\"coins\":3}");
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
}
