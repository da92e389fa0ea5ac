/*
 * Helpers for decoding raw bytes.
 */
package app.protobuf;

public class ByteUtils {

    /** Reads four bytes as a big-endian int. */
    public static int toInt(byte[] bytes) {
        // Masking with 0xff stops sign extension, so bytes 0, 0, 1, 0xFF give 511; the array needs
        // at least four bytes.
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
