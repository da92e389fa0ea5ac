/*
 * Pairs a MessageEncoder and a MessageDecoder behind one facade, mapping an event name plus JSON
 * text to wire bytes and back. setSchemas must run before any encode or decode unless both parts
 * were given to the constructor, because every call goes straight to the held encoder or decoder.
 * The String variants use ISO-8859-1, which maps each byte 0–255 to exactly one char and back, so
 * encodeToString followed by decodeString recovers the original bytes.
 */
package app.protobuf;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import exceptions.ProtoException;

public class MessageCodec {

    private MessageEncoder encoder;

    private MessageDecoder decoder;

    public MessageCodec() {}

    public MessageCodec(MessageEncoder encoder, MessageDecoder decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /**
     * Existing parts are kept and only get their schema swapped. The encoding and decoding schemas
     * may differ.
     */
    public void setSchemas(JSONObject fdp, JSONObject decodingFdp) {
        if (encoder == null) {
            encoder = new MessageEncoder(fdp);
        }
        else {
            encoder.setSchema(fdp);
        }
        if (decoder == null) {
            decoder = new MessageDecoder(decodingFdp);
        }
        else {
            decoder.setSchema(decodingFdp);
        }
    }

    public byte[] encode(String eventName, String jsonString) throws ProtoException, JSONException {
        return encoder.encode(eventName, jsonString);
    }

    public String encodeToString(String eventName, String jsonString) throws ProtoException, JSONException {
        byte[] data = encoder.encode(eventName, jsonString);
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public String decode(String eventName, byte[] rawData) throws ProtoException, JSONException {
        return decoder.decode(eventName, rawData);
    }

    public String decodeString(String eventName, String rawData) throws ProtoException, JSONException {
        return decoder.decode(eventName, rawData.getBytes(StandardCharsets.ISO_8859_1));
    }

}
