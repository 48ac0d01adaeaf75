package f9;

/**
 * Base64 alphabets, encoded as bytes.
 */
public abstract class Base64 {
    public static final byte[] ENCODE_MAP;

    static {
        // Makes sure g_2 is initialized first.
        g_2 preloaded = g_2.l_2;
        // Standard alphabet, using '+' and '/' for values 62 and 63.
        ENCODE_MAP = b_2.d("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").i;
        b_2.d("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
