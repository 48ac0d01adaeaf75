/*
 * Wraps a bitmap together with the generation id it had when wrapped, so that later changes to its
 * pixels can be detected.
 */
package jp.telbevo.reader.shelf.thumbnail;

import android.graphics.Bitmap;

class ReusableBitmap {
    private final Bitmap mBitmap;
    private final int mOriginalGenerationId;

    public ReusableBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mOriginalGenerationId = bitmap.getGenerationId();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isReused() {
        // Android changes a bitmap's generation id whenever its pixels are modified, so a
        // differing id means the bitmap was written to after wrapping, such as by reuse as a
        // decode target.
        return mOriginalGenerationId != mBitmap.getGenerationId();
    }
}
