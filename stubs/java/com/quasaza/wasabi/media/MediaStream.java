/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi.media;

import com.quasaza.wasabi.ErrorCodeException;

public final class MediaStream {
    public enum SourceType { DCF, AES128CBC }

    public static final class FormatInfoGeneric {
        public String content_id;
        public byte[] license_data;
        public String ms3_url;
        public long clear_text_size;
    }

    /** A protected stream needs a licence: always refused. */
    public MediaStream(String url, SourceType type, FormatInfoGeneric info) throws ErrorCodeException {
        throw new ErrorCodeException(ErrorCodeException.NO_LICENSE, "no licence for " + url + " (DRM stand-in)");
    }

    public int read(byte[] buffer) throws ErrorCodeException {
        return -1;
    }

    public int read(byte[] buffer, int offset, int length) throws ErrorCodeException {
        return -1;
    }

    public void close() {
    }

    public void seek(long offset) throws ErrorCodeException {
    }

    public long tell() throws ErrorCodeException {
        return 0;
    }

    public long getSize() throws ErrorCodeException {
        return 0;
    }
}
