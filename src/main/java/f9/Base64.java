/*
 * Holds the standard Base64 alphabet as 64 bytes, built once at class load; index i gives the
 * character for 6-bit value i.
 */
package f9;

/**
 * Base64 alphabets, encoded as bytes.
 */
public abstract class Base64 {
    public static final byte[] ENCODE_MAP;

    static {
        ENCODE_MAP = okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
