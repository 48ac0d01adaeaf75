/*
 * Keeps one entry point for the edition-cache id cipher; callers must handle its checked
 * exceptions.
 */
package util;

import app.error.CryptException;
import app.error.CryptKeyException;
import app.error.CryptParamException;

/**
 * The store's cipher for the contents ids in its edition-cache URLs. Written from its caller
 * (BookFileHelper.deleteEditionFile). The store's cipher is not part of this build, so no id is
 * encoded: encrypt refuses, and the caller logs it and leaves the cache file alone.
 */
public final class CipherUtil {

    private CipherUtil() {
    }

    public static String encrypt(String value, String key) throws CryptException, CryptKeyException, CryptParamException {
        // Every call throws CryptException without reading value or key, so callers always take
        // their error path.
        throw new CryptException("the store's id cipher is not in this build");
    }
}
