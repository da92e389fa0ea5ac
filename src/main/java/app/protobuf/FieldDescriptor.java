/*
 * Carries one field of a converted schema as two strings and an integer tag, with bean accessors
 * and Serializable support, and renders them as the JSONObject that SchemaConverter stores for
 * each field.
 */
package app.protobuf;

import java.io.Serializable;

import org.json.JSONObject;

import text.codec.XorCodec;

public class FieldDescriptor implements Serializable {

    private String name;

    private String type;

    private int tag;

    public FieldDescriptor() {

    }

    public FieldDescriptor(String name, String type,
        int tag) {
        this.name = name;
        this.type = type;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Builds a fresh object on every call, with the three values under keys produced by
     * XorCodec.decode. org.json's put drops a key whose value is null, so an unset name or type
     * leaves that entry out. Any exception is printed, and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(XorCodec.decode(new byte[]{}, ""), name);
            jsonObject.put(XorCodec.decode(new byte[]{}, ""), type);
            jsonObject.put(XorCodec.decode(new byte[]{}, ""), tag);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

}
