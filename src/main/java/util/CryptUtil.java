/*
 * Hashes text for comparison, so equal text always gives equal digests.
 */
package util;

import app.error.EncodeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of the shelf lock key: the key is stored and compared only as its SHA-256
 * digest in lower-case hex.
 */
public final class CryptUtil {

    private CryptUtil() {
    }

    public static String encode(String text) throws EncodeException {
        // Null is rejected with EncodeException rather than hashed.
        if (text == null) {
            throw new EncodeException("no text to encode");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two hex digits: -1 gives ff and
                // 5 gives 05, so 32 digest bytes always give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new EncodeException(e.toString());
        }
    }
}
