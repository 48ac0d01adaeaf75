package app.display;

import java.io.IOException;
import java.util.HashMap;

import app.error.EditionFetchException;

/**
 * Readers for values the server sends. Written from its callers. The auth key the server sends
 * is encoded by the store; this build holds no decoder for it, so {@link #decode} refuses and the
 * session keeps no auth key (sign-in is a stand-in here).
 */
public final class CursorReader {

    private CursorReader() {
    }

    public static byte[] decode(String encoded) throws EditionFetchException {
        // no key (not signed in): nothing to decode; BookApi.saveAuthKey marks the session ready
        if (encoded.isEmpty()) return new byte[0];
        throw new EditionFetchException("encoded auth key is not decoded in this build");
    }

    /** A unique name for one download request (the service's request id). */
    public static String createFileName() {
        return java.util.UUID.randomUUID().toString();
    }

    /** The JSON object under {@code name} of a raw API answer. */
    public static HashMap parseJson(String json, String name) throws IOException {
        return DeviceUtil.parseJsonText(json, name);
    }
}
