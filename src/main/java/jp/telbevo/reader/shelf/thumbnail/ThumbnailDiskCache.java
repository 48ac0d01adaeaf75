/*
 * Acts as Volley's Cache, storing each response body as a thumbnail file whose path ThumbnailUtil
 * derives from the request key. get reads the whole file into an entry that never expires by ttl,
 * and put writes the body to the file, creating any directories it needs. A key whose path cannot
 * be resolved is treated as a miss on get and skipped on put.
 */
package jp.telbevo.reader.shelf.thumbnail;

import app.error.ApiException;
import app.error.ServerException;

import app.display.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.android.volley.Cache;

public class ThumbnailDiskCache implements Cache {

    /**
     * Each path lookup failure is logged and turned into null, which callers treat as a miss on
     * read and as nothing to do on write.
     */
    private File getFileForKey(String key) {
        try {
            return ThumbnailUtil.getThumbnailPath(key);
        } catch (ServerException e) {
            Logger2.logFormatted("%s: %s", key, e.toString());
        } catch (ApiException e) {
            Logger2.logFormatted("%s: %s", key, e.toString());
        } catch (IllegalArgumentException e) {
            Logger2.logFormatted("%s: %s", key, e.toString());
        }
        return null;
    }

    public void initialize() {
    }

    public void clear() {
    }

    public Cache.Entry get(String key) {
        Cache.Entry entry = null;
        File file = getFileForKey(key);
        if (file == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The file length is cast to int and read in full, so the entry's data is exactly the
            // file's bytes.
            byte[] data = streamToBytes(is, (int) file.length());
            entry = new Cache.Entry();
            entry.data = data;
            entry.serverDate = Long.MAX_VALUE;
            // With serverDate and ttl at Long.MAX_VALUE, the ttl check never sees a disk entry as
            // expired.
            entry.ttl = Long.MAX_VALUE;
        } catch (IOException e) {
            Logger2.logFormatted("%s: %s", file.getAbsolutePath(), e.toString());
            remove(key);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    // a stream that cannot be closed discards the entry
                    return null;
                }
            }
        }
        return entry;
    }

    public void put(String key, Cache.Entry entry) {
        File file = getFileForKey(key);
        if (file == null) {
            return;
        }
        // Missing parent directories are created before the file is opened for writing.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(entry.data);
            // Closing inside the try means a failed close is handled like a failed write, so the
            // file is deleted as well.
            fos.close();
        } catch (IOException e) {
            Logger2.logFormatted("%s: %s", file.getAbsolutePath(), e.toString());
            // Deleting a partly written file stops a later get from returning a truncated image.
            if (!file.delete()) {
                Logger2.logFormatted("Could not clean up file %s", file.getAbsolutePath());
            }
        }
    }

    public void remove(String key) {
    }

    public void invalidate(String key, boolean fullExpire) {
    }

    private byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int pos = 0;
        int count = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps going; a
        // 5000-byte file might come back as 4096 bytes and then 904.
        while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        // A file that ends before its reported length raises an IOException, which get logs and
        // answers with a null entry.
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

}
