/*
 * Turns an image key into a file name inside the thumbnail directory and decodes that file as a
 * bitmap. decodeDiskCache resolves the path through getThumbnailPath, which builds the name with
 * getFilenameForKey. A null key, or a failure to get the directory, is logged and treated like a
 * missing file, so callers get null instead of an exception.
 */
package jp.telbevo.reader.shelf.thumbnail;

import app.storage.CommonEnvironment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.error.ApiException;
import app.error.ServerException;


import app.display.Logger2;

import java.io.File;

public class ThumbnailUtil {
    public static Bitmap decodeDiskCache(String str) {
        File file;
        try {
            file = getThumbnailPath(str);
        } catch (IllegalArgumentException e) {
            Logger2.log(e);
            file = null;
        } catch (ServerException e) {
            Logger2.log(e);
            file = null;
        } catch (ApiException e) {
            Logger2.log(e);
            file = null;
        }
        // A null file, a path that does not exist, or a path naming a directory all count as a
        // cache miss.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Hashes each half of the key separately and joins the two decimal hash values after the
     * prefix "cache". For a six-character key "abcdef", the halves are "abc" and "def". For an odd
     * length such as "abcde", the split point is 5 / 2 = 2, so the halves are "ab" and "cde".
     */
    public static String getFilenameForKey(String str) {
        int length = str.length() / 2;
        StringBuilder builder = new StringBuilder("cache" + String.valueOf(str.substring(0, length).hashCode()));
        builder.append(String.valueOf(str.substring(length).hashCode()));
        return builder.toString();
    }

    public static File getThumbnailPath(String str) throws ApiException, ServerException {
        // A null key throws IllegalArgumentException, which decodeDiskCache catches along with the
        // two checked exceptions.
        if (str != null) {
            return new File(CommonEnvironment.getEnvironmentModel().getThumbnailDir(), getFilenameForKey(str));
        }
        throw new IllegalArgumentException("imageUrl=null");
    }
}
