/*
 * Turns JSON text into protobuf-style bytes using the per-event message descriptions that
 * SchemaConverter builds. encode looks up the event, checks the JSON with validate, then hands a
 * fresh ProtoWriter to encodeMessage. encodeMessage writes a computeTag key for each JSON field
 * and passes the value to encodeValue or encodeRepeated. Nested messages are encoded into their
 * own writer and copied in behind a length prefix. Only the schema is kept between calls.
 */
package app.protobuf;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;
import exceptions.ProtoException;
import util.Strings;

public class MessageEncoder {

    private JSONObject schema;

    public MessageEncoder() {}

    public MessageEncoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * 按事件对应的消息描述将JSON字符串编码为字节
     */
    public byte[] encode(final String event, final String jsonString)
            throws ProtoException, JSONException {
        // An empty event or JSON, or an event absent from the schema, throws ProtoException with
        // text built from XorCodec.decode, the JSON and the event name. A null schema throws
        // NullPointerException at the isNull call.
        if (Strings.isEmpty(event) || Strings.isEmpty(jsonString)) {
            throw new ProtoException(XorCodec.decode(new byte[]{}, "") + jsonString +
                XorCodec.decode(new byte[]{}, "") + event);
        }
        if (schema.isNull(event)) {
            throw new ProtoException(XorCodec.decode(new byte[]{}, "") + jsonString +
                XorCodec.decode(new byte[]{}, "") + event);
        }
        JSONObject rootMessageDesc = schema.getJSONObject(event);
        // Malformed JSON text throws JSONException here.
        JSONObject jsonObject = new JSONObject(jsonString);

        // validate
        if (!validate(jsonObject, rootMessageDesc)) {
            // A false result from validate means a SINGULAR field is missing somewhere in the
            // tree.
            throw new ProtoException(XorCodec.decode(new byte[]{}, "") + jsonString +
                XorCodec.decode(new byte[]{}, "") + event);
        }

        ProtoWriter writer = new ProtoWriter();
        byte[] data = null;
        if (rootMessageDesc != null) {
            // Bytes are produced only after validation passes, so a rejected message writes
            // nothing.
            encodeMessage(writer, rootMessageDesc, jsonObject);
            data = writer.toByteArray();
        }
        return data;
    }

    /**
     * Walks the description's entries rather than the JSON's. It returns false as soon as a
     * SINGULAR field is null or absent at any depth. OPTIONAL and REPEATED fields only have their
     * nested objects checked, and only when the field's type names a sub-message. Null arguments
     * throw ProtoException instead of returning false.
     */
    private boolean validate(final JSONObject jsonObject, final JSONObject messageDesc)
            throws ProtoException, JSONException {
        if (jsonObject == null || messageDesc == null) {
            throw new ProtoException(XorCodec.decode(new byte[]{}, "") + jsonObject +
                XorCodec.decode(new byte[]{}, "") + messageDesc);
        }

        Iterator<String> it = messageDesc.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject fieldMessageDesc = messageDesc.getJSONObject(key);
            // Only entries carrying this key are checked; any other entry in the description is
            // passed over.
            if (!fieldMessageDesc.isNull(XorCodec.decode(new byte[]{}, ""))) {
                String fieldConditionItem = fieldMessageDesc.getString(
                    XorCodec.decode(new byte[]{}, ""));
                String fieldType = fieldMessageDesc.getString(XorCodec.decode(new byte[]{}, ""));
                JSONObject subMessages = null;
                JSONObject subTags = null;
                // The sub-message and sub-tag tables come from the field's own description and
                // default to empty objects when absent.
                if (fieldMessageDesc.isNull(XorCodec.decode(new byte[]{}, ""))) {
                    subMessages = new JSONObject();
                }
                else {
                    subMessages = fieldMessageDesc.getJSONObject(
                        XorCodec.decode(new byte[]{}, ""));
                }
                if (fieldMessageDesc.isNull(XorCodec.decode(new byte[]{}, ""))) {
                    subTags = new JSONObject();
                }
                else {
                    subTags = fieldMessageDesc.getJSONObject(
                        XorCodec.decode(new byte[]{}, ""));
                }
                switch (FieldRule.valueOf(fieldConditionItem)) {
                    case OPTIONAL: {
                        // check sub properties
                        if (!jsonObject.isNull(key) && !subMessages.isNull(fieldType)) {
                            boolean res =
                                    validate(jsonObject.getJSONObject(key),
                                            subMessages.getJSONObject(fieldType));
                            if (!res) {
                                return res;
                            }
                        }
                        break;
                    }
                    case SINGULAR: {
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either fails validation.
                        if (jsonObject.isNull(key)) {
                            return false;
                        }
                        else {
                            // check sub properties
                            if (!jsonObject.isNull(key)) {
                                if (subMessages.isNull(fieldType)) {
                                    break;
                                }
                                boolean res =
                                        validate(jsonObject.getJSONObject(key),
                                                subMessages.getJSONObject(fieldType));
                                if (!res) {
                                    return res;
                                }
                            }
                        }
                        break;
                    }
                    case REPEATED: {
                        // 对于repeated字段的检查，只检查子项是否合法
                        if (jsonObject.isNull(key) || subMessages.isNull(fieldType)) {
                            break;
                        }
                        // Each element must itself be a JSON object, or getJSONObject throws
                        // JSONException.
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObject = jsonArray.getJSONObject(i);
                            boolean res =
                                    validate(subJsonObject, subMessages.getJSONObject(fieldType));
                            if (!res) {
                                return res;
                            }
                        }
                        break;
                    }
                    default: break;
                }
            }
        }
        return true;
    }

    private void encodeMessage(
            ProtoWriter writer,
            JSONObject messageDesc,
            JSONObject jsonObject
    )
            throws JSONException {
        // Fields are written in the JSON object's key iteration order, and only keys present in
        // the JSON are written. A key with no description in the schema throws JSONException from
        // getJSONObject.
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object obj = jsonObject.get(key);
            JSONObject fieldMessageDesc = messageDesc.getJSONObject(key);
            String fieldConditionItem = fieldMessageDesc.getString(
                    XorCodec.decode(new byte[]{}, ""));
            String fieldType = fieldMessageDesc.getString(XorCodec.decode(new byte[]{}, ""));
            int tag = fieldMessageDesc.getInt(XorCodec.decode(new byte[]{}, ""));
            switch (FieldRule.valueOf(fieldConditionItem)) {
                case OPTIONAL:
                case SINGULAR: {
                    // Singular and optional values get one key, built by computeTag from the field
                    // type and tag, followed by the value.
                    writer.writeInt32(computeTag(fieldType, tag));
                    encodeValue(obj, fieldType, writer, messageDesc);
                    break;
                }
                case REPEATED: {
                    if (obj != null) {
                        // The cast throws ClassCastException if a repeated value is not a JSON
                        // array. An empty array writes nothing, not even a key.
                        JSONArray jsonArray = (JSONArray) obj;
                        if (jsonArray.length() > 0) {
                            encodeRepeated(jsonArray, fieldMessageDesc, writer, messageDesc);
                        }
                    }
                    break;
                }
                default: break;
            }
        }
    }

    private void encodeRepeated(
            JSONArray jsonArray,
            JSONObject fieldMessageDesc,
            ProtoWriter writer,
            JSONObject messageDesc
    )
            throws JSONException {
        String fieldType = fieldMessageDesc.getString(XorCodec.decode(new byte[]{}, ""));
        int tag = fieldMessageDesc.getInt(XorCodec.decode(new byte[]{}, ""));
        // Strings and bytes repeat the key before every element. Other types write the key once,
        // then the element count, then the values, which is the layout decodeRepeated reads back.
        FieldType repeatedType = FieldType.fromName(fieldType);
        // string由于是按照length-prefix的方式进行编码的，所以本身其实不是packed属性的
        if (repeatedType == FieldType.STRING || repeatedType == FieldType.BYTES) {
            for (int i = 0; i < jsonArray.length(); i++) {
                writer.writeInt32(computeTag(fieldType, tag));
                encodeValue(jsonArray.get(i), fieldType, writer, messageDesc);
            }
        }
        else {
            // 其余类型的数组按packed方式写入：先写元素个数，再依次写入元素
            writer.writeInt32(computeTag(fieldType, tag));
            writer.writeInt32(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                encodeValue(jsonArray.get(i), fieldType, writer, messageDesc);
            }
        }
    }

    /**
     * Numbers are parsed from the value's toString, so "12" and 12 encode the same, while "1.5"
     * for an INT32 field throws NumberFormatException. Types without their own case are looked up
     * in messageDesc's sub-message table.
     */
    private void encodeValue(
            Object obj,
            String typeName,
            ProtoWriter writer,
            JSONObject messageDesc
    )
            throws JSONException {
        FieldType fieldType =
                FieldType.fromName(XorCodec.decode(new byte[]{}, "") + typeName);
        switch (fieldType) {
            case DOUBLE: {
                writer.writeDouble(Double.parseDouble(obj.toString()));
                break;
            }
            case FLOAT: {
                writer.writeFloat(Float.parseFloat(obj.toString()));
                break;
            }
            case STRING: {
                // The length prefix is the byte count in SchemaConverter.charset, not the char
                // count, matching the decoder's STRING read.
                byte[] bytes = obj.toString().getBytes(SchemaConverter.charset);
                writer.writeInt32(bytes.length);
                writer.writeBytes(bytes);
                break;
            }
            case INT32: {
                writer.writeInt32(Integer.parseInt(obj.toString()));
                break;
            }
            case SINT32: {
                // Zigzag keeps small negative numbers short; -2 becomes 3 and fits in one byte.
                writer.writeSInt32(Integer.parseInt(obj.toString()));
                break;
            }
            case UINT32: {
                writer.writeRawVarint32(Integer.parseInt(obj.toString()));
                break;
            }
            default: {
                JSONObject subMessages;
                if (messageDesc.isNull(XorCodec.decode(new byte[]{}, ""))) {
                    subMessages = new JSONObject();
                }
                else {
                    subMessages = messageDesc.getJSONObject(XorCodec.decode(new byte[]{}, ""));
                }
                if (!subMessages.isNull(typeName)) {
                    // The nested message is written to its own writer first, so its byte length is
                    // known before the length prefix goes out.
                    ProtoWriter subWriter = new ProtoWriter();
                    JSONObject subMessageDesc = subMessages.getJSONObject(typeName);
                    JSONObject subJsonObject = (JSONObject) obj;
                    encodeMessage(subWriter, subMessageDesc, subJsonObject);
                    byte[] bytes = subWriter.toByteArray();
                    writer.writeInt32(bytes.length);
                    writer.writeBytes(bytes);
                }
            }
        }
    }

    /**
     * Shifts the field number left three bits and ORs in the FieldType value of the prefixed type
     * name; tag 2 with value 2 gives 16 | 2 = 18, and readKey reverses this split.
     */
    private int computeTag(String fieldType, int index) {
        return index << 3 | FieldType.fromName(
                XorCodec.decode(new byte[]{}, "") + fieldType
        ).getValue();
    }

}
