/*
 * Static helpers: Base64 decoding that reports bad input as EditionFetchException, a random
 * request name, and JSON parsing through DeviceUtil.
 */
package app.display;

import java.io.IOException;
import java.util.HashMap;

import app.error.EditionFetchException;

/**
 * Readers for values the server sends. Written from its callers. The auth key the store hands
 * out travels in Base64 (BookApi.saveAuthKey keeps the raw value for the requests and the
 * decoded text beside it).
 */
public final class CursorReader {

    private CursorReader() {
    }

    public static byte[] decode(String encoded) throws EditionFetchException {
        try {
            // no user (a trial start) has no key: nothing to decode
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The unchecked IllegalArgumentException becomes the checked EditionFetchException, so
            // callers handle it with the other fetch errors.
            throw new EditionFetchException("auth key is not Base64: " + e.getMessage());
        }
    }

    /** A unique name for one download request (the service's request id). */
    public static String createFileName() {
        // Text of a random UUID, 36 characters, so two calls practically never repeat.
        return java.util.UUID.randomUUID().toString();
    }

    /** The JSON object under {@code name} of a raw API answer. */
    public static HashMap parseJson(String json, String name) throws IOException {
        return DeviceUtil.parseJsonText(json, name);
    }
}
