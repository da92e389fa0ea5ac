/*
 * A CodecException subtype, so catching CodecException also catches this; it adds no state.
 */
package exceptions;

public class ProtoException extends CodecException {

    public ProtoException(String message) {
        super(message);
    }

    public ProtoException(String message, Throwable cause) {
        super(message, cause);
    }
}
