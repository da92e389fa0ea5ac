/*
 * The checked exception at the root of codec errors, with an optional cause; ProtoException
 * extends it.
 */
package exceptions;

public class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
