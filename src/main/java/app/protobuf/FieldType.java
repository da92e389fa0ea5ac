/*
 * Names the types a schema field may take, each tied to the protobuf wire type used when it is
 * written.
 */
package app.protobuf;

/**
 * The value types a schema field can have, with the protobuf wire type each is written as.
 */
public enum FieldType {
    /**
     * Wire types per the protobuf encoding: 0 is varint, 1 is 64-bit, 2 is length-delimited, 5 is
     * 32-bit.
     */
    DOUBLE(1),
    FLOAT(5),
    INT32(0),
    SINT32(0),
    UINT32(0),
    STRING(2),
    BYTES(2),
    MESSAGE(2);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    /** The protobuf wire type. */
    public int getValue() {
        return value;
    }

    /** Maps a proto type name; any other name is a message type. */
    public static FieldType fromName(String name) {
        switch (name) {
            case "double":
                return DOUBLE;
            case "float":
                return FLOAT;
            case "int32":
                return INT32;
            case "sint32":
                return SINT32;
            case "uint32":
                return UINT32;
            case "string":
                return STRING;
            case "bytes":
                return BYTES;
            default:
                // Any unlisted name, including scalars such as int64 or bool, becomes MESSAGE and
                // is treated as a length-delimited nested message.
                return MESSAGE;
        }
    }
}
