/*
 * Rewrites a compact schema into the per-message descriptions that MessageEncoder and
 * MessageDecoder read. In that schema, keys read "RULE type name" with a tag number as value, or
 * "MESSAGE name" with a nested object as value. Each converted message holds one FieldDescriptor
 * JSON per field name, a table of converted nested messages and a tag-to-name table for decoding.
 * The static block fills the lookup keys and the charset once.
 */
package app.protobuf;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class SchemaConverter {

    public static String messagesKey = "__messages";

    public static String tagsKey = "__tags";

    public static String optionKey = "option";

    public static String tagKey = "tag";

    public static String typeKey = "type";

    /**
     * Charset for string field bytes in both the encoder and the decoder; forName fails class
     * initialization if the name is unknown.
     */
    public static final Charset charset;

    static {
        // These assignments replace the literal initial values of the public key fields.
        messagesKey = XorCodec.decode(new byte[]{}, "");
        tagsKey = XorCodec.decode(new byte[]{}, "");
        optionKey = XorCodec.decode(new byte[]{}, "");
        tagKey = XorCodec.decode(new byte[]{}, "");
        typeKey = XorCodec.decode(new byte[]{}, "");
        charset = Charset.forName(XorCodec.decode(new byte[]{}, ""));
    }

    /**
     * 将简化的fdp对象中的每个消息转换为字段描述对象
     */
    public static JSONObject convertSchema(JSONObject fdp) throws JSONException {
        // Converts each top-level entry, keyed by event name, on its own; every value must be a
        // JSON object.
        JSONObject result = new JSONObject();
        Iterator<String> it = fdp.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject message = fdp.getJSONObject(key);
            JSONObject converted = convertMessage(message);
            result.put(key, converted);
        }
        return result;
    }

    /**
     * 字段描述按字段名存放，子消息存入messagesKey，tag到字段名的映射存入tagsKey
     */
    public static JSONObject convertMessage(JSONObject message) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        JSONObject tags = new JSONObject();
        Iterator<String> it = message.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = message.get(key);
            // Splits on single spaces. The first word picks the rule and must be an exact
            // FieldRule constant name, or valueOf throws IllegalArgumentException.
            String[] items = key.split(" ");
            String itemType = items[0];
            switch (FieldRule.valueOf(itemType)) {
                case MESSAGE: {
                    // A message key without exactly one name word is skipped.
                    if (items.length != 2) { continue; }
                    JSONObject subMessage = (JSONObject) obj;
                    // recursive
                    subMessage = convertMessage(subMessage);
                    messages.put(items[1], subMessage);
                    break;
                }
                case SINGULAR:
                case OPTIONAL:
                case REPEATED: {
                    // For "SINGULAR string title": 5, a descriptor with rule SINGULAR, type string
                    // and tag 5 is stored under "title", and "5" maps to "title". Keys without
                    // three words are ignored, and a non-numeric tag throws NumberFormatException.
                    String tag = obj.toString();
                    int tagId = Integer.parseInt(tag);
                    if (items.length == 3) {
                        // The first field seen for a tag number wins, and a later field with the
                        // same tag is dropped; which one comes first follows key iteration order.
                        if (tags.isNull(tag)) {
                            String fieldName = items[2];
                            String fieldType = items[1];
                            // The rule word goes into the descriptor's name slot, while the field
                            // name becomes the key it is stored under.
                            FieldDescriptor fieldDescriptor =
                                    new FieldDescriptor(itemType, fieldType, tagId);
                            result.put(fieldName, new JSONObject(fieldDescriptor.toJson().toString()));
                            tags.put(tag, fieldName);
                        }
                    }
                    break;
                }
                default: break;
            }
        }
        // Both tables are always added, left empty when the message has none.
        result.put(messagesKey, messages);
        result.put(tagsKey, tags);
        return result;
    }

}
