/*
 * Prepares the account id handed to the DRM licence server; encode returns value unchanged, so
 * prefix and key have no effect on the result.
 */
package app.codec;

/**
 * The store's coding of the account id that the DRM licence server is given. Written from its
 * caller (MarlinManager.createDrmLicenseModel). The store's coding is not part of this build and
 * its licence server is a stand-in that refuses every licence, so the id is passed on as it is.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String encode(String prefix, String value, String key) {
        return value;
    }
}
