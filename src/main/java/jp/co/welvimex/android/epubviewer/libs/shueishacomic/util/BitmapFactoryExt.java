/*
 * Decodes a stream into a bitmap or allocates a blank one, retrying when memory runs out. Each
 * OutOfMemoryError is logged, then a garbage collection is requested and the thread sleeps before
 * the next attempt. After RETRY_COUNT failed attempts the method returns null, so callers must
 * accept a null bitmap as well as a real one.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class BitmapFactoryExt {

    private static final String LOG_TAG = BitmapFactoryExt.class.getSimpleName();

    /**
     * Pause between attempts in milliseconds; with ten attempts the worst case sleeps 10 × 500 =
     * 5000 ms before giving up.
     */
    private static final int RETRY_DELAY = 500;

    private static final int RETRY_COUNT = 10;

    public static Bitmap decodeBitmap(InputStream inputStream) {

        logMemoryUsage();

        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha. A
                // 1000×1500 page therefore needs about 3 MB instead of 6 MB.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                // A stream that BitmapFactory cannot decode returns null here without throwing, so
                // that null is returned at once and not retried.
                return BitmapFactory.decodeStream(inputStream, null, opts);
            } catch (OutOfMemoryError e) {
                LogUtil.e(LOG_TAG, "OutOfMemoryError: decodeBitmapStream " + e.getMessage());
                // Requesting a collection and then waiting gives freed bitmaps time to be
                // reclaimed before the next allocation.
                System.gc();
                sleepIgnoreException(RETRY_DELAY);
            }
        }
        return null;
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        logMemoryUsage();
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                LogUtil.e(LOG_TAG, "OutOfMemoryError: createBitmap " + e.getMessage());
                System.gc();
                sleepIgnoreException(RETRY_DELAY);
            }
        }
        return null;
    }

    /**
     * If the sleep is interrupted, the exception is only logged and the retry loop goes on sooner
     * than planned.
     */
    private static final void sleepIgnoreException(long msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    private static void logMemoryUsage() {
    }
}
