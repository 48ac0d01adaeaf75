/*
 * Decodes and holds the bitmaps for one page, either a single centre page or a spread of a left
 * and a right page, chosen at construction together with a content mode that fits the image to a
 * display size capped at 2048 per side. detectBitmapSize must run first: it reads only the image
 * bounds, records the original sizes and sets mNeedReplaceOriginal. The replace methods read those
 * sizes. They decode outside the lock, first with a coarse inSampleSize and then with an exact
 * downscale, and swap the new bitmaps in under the lock once the optional handler agrees,
 * recycling the old ones. The getters report recycled bitmaps as null, and calling a single-mode
 * method on a spread holder, or the reverse, throws.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * Holds the bitmaps of a page.
 */
public class PageBitmapHolder {

    private static final String LOG_TAG = PageBitmapHolder.class.getSimpleName();

    /**
     * Caps the display size and bounds the decodes for original size (mMaxSize).
     */
    private static final int MAX_TEXTURE_SIZE = 2048;
    private static final boolean FILTER_SCALE = true;
    /**
     * Sample-size sentinel meaning "derive inSampleSize from the original and target sizes".
     */
    private static final int OPT_NONE = -1;

    private final ContentMode mContentMode;
    private final boolean mSpreadMode;
    private final Size mDisplaySize;
    private final Size mMaxSize = new Size(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE);

    /**
     * Only the centre bitmap is used in single mode; only the left and right bitmaps are used in
     * spread mode.
     */
    private Bitmap mCenterBitmap;
    private Bitmap mLeftBitmap;
    private Bitmap mRightBitmap;
    /**
     * These sizes are set once by detectBitmapSize; null means not yet detected. In spread mode a
     * page with no stream keeps a null size.
     */
    private Size mCenterBitmapOriginalSize;
    private Size mLeftBitmapOriginalSize;
    private Size mRightBitmapOriginalSize;
    /**
     * Set by detectBitmapSize by comparing each original size against its fitted display size in
     * both dimensions.
     */
    private boolean mNeedReplaceOriginal;
    /**
     * Chooses ARGB_8888 when true and RGB_565 when false, both for decoding and for Canvas
     * scaling.
     */
    private boolean mIsPictureMode = false;
    /**
     * Holds the last sample size that decodeRoughlyScaledBitmap computed. A caller-supplied sample
     * size does not update it.
     */
    private int mInSampleSize = 1;

    /**
     * コンストラクタ
     *
     * @param displayWidth 表示処理に渡されるビットマップの幅
     * @param displayHeight 表示処理に渡されるビットマップの高さ
     * @param isSpreadMode spreadモードかどうか
     * @param contentMode ストレッチモード
     */
    public PageBitmapHolder(int displayWidth, int displayHeight, boolean isSpreadMode, ContentMode contentMode) {
        // Rejects zero or negative sizes before any ratio is computed from them.
        if (displayWidth < 1 || displayHeight < 1) {
            throw new IllegalArgumentException("display size must be positive");
        }

        // Shrinks both sides by the larger overshoot ratio so the aspect ratio is kept; for
        // example, 4096x3000 gives ratio 2.0 and becomes 2048x1500.
        if (displayWidth > MAX_TEXTURE_SIZE || displayHeight > MAX_TEXTURE_SIZE) {
            float fWidth = displayWidth;
            float fHeight = displayHeight;
            float ratio = Math.max(fWidth / MAX_TEXTURE_SIZE, fHeight / MAX_TEXTURE_SIZE);
            displayWidth = (int) (fWidth / ratio);
            displayHeight = (int) (fHeight / ratio);
        }

        mSpreadMode = isSpreadMode;
        mContentMode = contentMode;
        mDisplaySize = new Size(displayWidth, displayHeight);

        // All four modes are accepted for a single page, but WIDTH_FIT is refused in spread mode.
        // Any other mode throws.
        switch (contentMode) {
            case ASPECT_FIT:
            case HEIGHT_FIT:
            case HEIGHT_SIDE_FIT:
                break;
            case WIDTH_FIT:
                if (isSpreadMode) {
                    throw new IllegalArgumentException("Must be ASPECT_FIT mode or HEIGHT_FIT in spread mode");
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported content mode " + contentMode);
        }

        LogUtil.v(LOG_TAG, "created. mode=%s, spread=%b, width=%d, height=%d",
                contentMode, isSpreadMode, displayWidth, displayHeight);
    }

    /**
     * デバッグ用ビットマップ情報
     *
     * @return デバッグ用ビットマップ情報
     */
    public String getBitmapInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("center ");
        if (mCenterBitmapOriginalSize != null) {
            sb.append(mCenterBitmapOriginalSize.toString());
        } else {
            sb.append("is null");
        }
        sb.append(", left ");
        if (mLeftBitmapOriginalSize != null) {
            sb.append(mLeftBitmapOriginalSize.toString());
        } else {
            sb.append("is null");
        }
        sb.append(", right ");
        if (mRightBitmapOriginalSize != null) {
            sb.append(mRightBitmapOriginalSize.toString());
        } else {
            sb.append("is null");
        }
        sb.append(", display ");
        if (mDisplaySize != null) {
            sb.append(mDisplaySize.toString());
        } else {
            sb.append("is null");
        }
        return sb.toString();
    }

    /**
     * In spread mode the holder counts as loaded when either side holds a live bitmap. A recycled
     * bitmap counts as absent because the getters return null for it.
     */
    public synchronized boolean isBitmapLoaded() {
        if (mSpreadMode) {
            return !((getLeftBitmap() == null) && (getRightBitmap() == null));
        } else {
            return getCenterBitmap() != null;
        }
    }

    public boolean isNeedReplaceOriginal() {
        return mNeedReplaceOriginal;
    }

    /**
     * ビットマップの原寸サイズを取得
     * 1枚表示用
     *
     * @param stream ビットマップストリーム
     */
    public synchronized void detectBitmapSize(InputStream stream) {
        // Sizes can be detected only once; a second call throws IllegalStateException.
        requireSingleMode();
        if (mCenterBitmapOriginalSize != null) {
            throw new IllegalStateException("bitmap size is already calculated");
        }

        if (stream == null) {
            throw new IllegalArgumentException("bitmap stream is null");
        }
        mCenterBitmapOriginalSize = getSingleBitmapSize(stream);
        Size displaySize;
        // With no partner page, HEIGHT_SIDE_FIT behaves like HEIGHT_FIT here.
        switch (mContentMode) {
            case HEIGHT_FIT:
            case HEIGHT_SIDE_FIT:
                displaySize = calculateHeightFitSize(mCenterBitmapOriginalSize, mDisplaySize.height);
                break;
            case WIDTH_FIT:
                displaySize = calculateWidthFitSize(mCenterBitmapOriginalSize, mDisplaySize.width);
                break;
            default:
                displaySize = calculateFitSize(mCenterBitmapOriginalSize, mDisplaySize);
                break;
        }
        // Example with ASPECT_FIT: a 1200x1800 original on a 1000x1000 display fits to 666x1000,
        // and because 1200x1800 >= 666x1000 the flag becomes true.
        mNeedReplaceOriginal = mCenterBitmapOriginalSize.isGreaterThanOrEqualTo(displaySize);
        LogUtil.v(LOG_TAG, "needReplaceOriginal=%b", mNeedReplaceOriginal);
    }

    /**
     * ビットマップの原寸サイズを取得
     * 見開き表示用
     *
     * @param leftStream 左ページのビットマップストリーム
     * @param rightStream 右ページのビットマップストリーム
     */
    public synchronized void detectBitmapSize(InputStream leftStream, InputStream rightStream) {
        requireSpreadMode();
        if (mLeftBitmapOriginalSize != null || mRightBitmapOriginalSize != null) {
            throw new IllegalStateException("bitmap size is already calculated");
        }

        // At least one stream is required. A side given null keeps a null size, and later decodes
        // skip or empty that side.
        if (leftStream == null && rightStream == null) {
            throw new IllegalArgumentException("bitmap stream is null");
        }

        if (leftStream != null) {
            mLeftBitmapOriginalSize = getSingleBitmapSize(leftStream);
        }
        if (rightStream != null) {
            mRightBitmapOriginalSize = getSingleBitmapSize(rightStream);
        }

        // Reset, then ORed for each side, so the flag is true if either page meets the condition.
        mNeedReplaceOriginal = false;
        // Each side is checked with the other as its partner, which HEIGHT_SIDE_FIT needs to
        // compare the two page heights.
        detectBitmapSizeCheck(mLeftBitmapOriginalSize, mRightBitmapOriginalSize);
        detectBitmapSizeCheck(mRightBitmapOriginalSize, mLeftBitmapOriginalSize);
        LogUtil.v(LOG_TAG, "needReplaceOriginal=%b", mNeedReplaceOriginal);
    }

    private void detectBitmapSizeCheck(Size thisSize, Size otherSize) {
        if (thisSize != null) {
            Size displaySize;
            switch (mContentMode) {
                case HEIGHT_FIT:
                    displaySize = calculateHeightFitSize(thisSize, mDisplaySize.height);
                    break;
                case HEIGHT_SIDE_FIT:
                    // For HEIGHT_SIDE_FIT the height bound shrinks by this page's height relative
                    // to the other page, capped at 1.0; for example, heights 1500 and 2000 on a
                    // 1000-high display give ratio 0.75 and a bound of 750.
                    double ratio = 1.0;
                    if (otherSize != null) {
                        ratio = thisSize.height / (double) otherSize.height;
                    }
                    if (ratio > 1.0) {
                        ratio = 1.0;
                    }
                    displaySize = calculateHeightFitSize(thisSize, mDisplaySize.height * ratio);
                    break;
                case WIDTH_FIT:
                    displaySize = calculateWidthFitSize(thisSize, mDisplaySize.width);
                    break;
                default:
                    displaySize = calculateFitSize(thisSize, mDisplaySize);
                    break;
            }
            mNeedReplaceOriginal |= thisSize.isGreaterThanOrEqualTo(displaySize);
        }
    }

    /**
     * Recycles every held bitmap but keeps the detected sizes, so the replace methods can still
     * fill the holder again.
     */
    public void destroy() {
        cleanupBitmap();
    }

    /**
     * Only drops the references, without taking the lock or recycling.
     */
    @Override
    public void finalize() {
        // 同期を通らないでもクリア
        mCenterBitmap = null;
        mLeftBitmap = null;
        mRightBitmap = null;
    }

    /**
     * 中央ページのビットマップを取得
     *
     * @return 中央ページのビットマップ
     */
    public synchronized Bitmap getCenterBitmap() {
        // A recycled bitmap is reported as null, so callers treat it like a page that was never
        // loaded.
        if (mCenterBitmap == null || mCenterBitmap.isRecycled()) {
            return null;
        }
        return mCenterBitmap;
    }

    /**
     * Not synchronized; returns whatever sample size was computed most recently.
     */
    public int getInSampleSize() {
        return mInSampleSize;
    }

    /**
     * 左ページのビットマップを取得
     *
     * @return 左ページのビットマップ
     */
    public synchronized Bitmap getLeftBitmap() {
        if (mLeftBitmap == null || mLeftBitmap.isRecycled()) {
            return null;
        }
        return mLeftBitmap;
    }

    /**
     * 右ページのビットマップを取得
     *
     * @return 右ページのビットマップ
     */
    public synchronized Bitmap getRightBitmap() {
        if (mRightBitmap == null || mRightBitmap.isRecycled()) {
            return null;
        }
        return mRightBitmap;
    }

    /**
     * 中央ページのビットマップを置き換え
     * 1枚表示用
     *
     * @param stream 新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     */
    public void replaceToDisplayFitSize(InputStream stream, OnBeforeReplaceHandler beforeReplaceHandler) {
        replaceToDisplayFitSize(stream, beforeReplaceHandler, OPT_NONE);
    }

    /**
     * 中央ページのビットマップを置き換え
     * 1枚表示用
     *
     * @param stream 新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     * @param rougthSampleSize ラフにデコードするサンプルサイズ
     */
    public void replaceToDisplayFitSize(InputStream stream, OnBeforeReplaceHandler beforeReplaceHandler, int rougthSampleSize) {
        // Decoding happens before the lock is taken, so a slow decode does not block the
        // synchronized getters; only the swap runs under the lock.
        requireSingleMode();
        // 表示に最適化されたデコード
        Bitmap newBitmap = decodeBitmap(stream, mCenterBitmapOriginalSize, mDisplaySize, rougthSampleSize);
        synchronized (this) {
            // The handler runs while the holder's lock is held. A null handler always replaces;
            // when the handler returns false, the new bitmap is recycled and the current one
            // stays.
            if (beforeReplaceHandler == null || beforeReplaceHandler.onBeforeReplace()) {
                cleanupBitmap();
                mCenterBitmap = newBitmap;
            } else {
                newBitmap.recycle();
            }
        }
    }

    /**
     * 中央ページのビットマップを置き換え
     * 1枚表示用
     *
     * @param stream 新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     */
    public void replaceToOriginalSize(InputStream stream, OnBeforeReplaceHandler beforeReplaceHandler) {
        replaceToOriginalSize(stream, beforeReplaceHandler, OPT_NONE);
    }

    /**
     * 中央ページのビットマップを置き換え
     * 原寸サイズ用
     *
     * @param stream 新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     * @param rougthSampleSize ラフにデコードするサンプルサイズ
     */
    public void replaceToOriginalSize(InputStream stream, OnBeforeReplaceHandler beforeReplaceHandler, int rougthSampleSize) {
        // Bounded by the 2048x2048 mMaxSize rather than by the display size, so the result can
        // exceed the screen.
        requireSingleMode();
        // maxSize 分の実寸でデコード
        Bitmap newBitmap = decodeBitmap(stream, mCenterBitmapOriginalSize, mMaxSize, rougthSampleSize);
        synchronized (this) {
            if (beforeReplaceHandler == null || beforeReplaceHandler.onBeforeReplace()) {
                cleanupBitmap();
                mCenterBitmap = newBitmap;
            } else {
                newBitmap.recycle();
            }
        }
    }

    /**
     * 見開きページのビットマップを置き換え
     * 見開き表示用
     *
     * @param leftStream 左ページ新しく表示したいビットマップストリーム
     * @param rightStream 右ページ新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     */
    public void replaceToDisplayFitSize(InputStream leftStream, InputStream rightStream, OnBeforeReplaceHandler beforeReplaceHandler) {
        replaceToDisplayFitSize(leftStream, rightStream, beforeReplaceHandler, OPT_NONE);
    }

    /**
     * 見開きページのビットマップを置き換え
     * 原寸サイズ用
     *
     * @param leftStream 左ページ新しく表示したいビットマップストリーム
     * @param rightStream 右ページ新しく表示したいビットマップストリーム
     * @param beforeReplaceHandler 置き換え直前ハンドラ
     */
    public void replaceToOriginalSize(InputStream leftStream, InputStream rightStream, OnBeforeReplaceHandler beforeReplaceHandler) {
        replaceToOriginalSize(leftStream, rightStream, beforeReplaceHandler, OPT_NONE);
    }

    /**
     * A side with no stream or no detected size decodes to null, and the swap still installs that
     * null, so that side ends up empty.
     */
    public void replaceToDisplayFitSize(InputStream leftStream, InputStream rightStream, OnBeforeReplaceHandler beforeReplaceHandler, int rougthSampleSize) {
        requireSpreadMode();
        // 表示に最適化されたデコード
        Bitmap newLeftBitmap = displayFitDecodeBitmap(leftStream, mLeftBitmapOriginalSize, mRightBitmapOriginalSize, rougthSampleSize);
        Bitmap newRightBitmap = displayFitDecodeBitmap(rightStream, mRightBitmapOriginalSize, mLeftBitmapOriginalSize, rougthSampleSize);

        synchronized (this) {
            if (beforeReplaceHandler == null || beforeReplaceHandler.onBeforeReplace()) {
                // cleanupBitmap also clears the centre slot, so all three slots are replaced
                // together.
                cleanupBitmap();
                mLeftBitmap = newLeftBitmap;
                mRightBitmap = newRightBitmap;
            } else {
                if (newLeftBitmap != null) {
                    newLeftBitmap.recycle();
                }
                if (newRightBitmap != null) {
                    newRightBitmap.recycle();
                }
            }
        }
    }

    /**
     * Each side present is decoded within the 2048x2048 bound. A null stream leaves that side null
     * after the swap.
     */
    public void replaceToOriginalSize(InputStream leftStream, InputStream rightStream, OnBeforeReplaceHandler beforeReplaceHandler, int rougthSampleSize) {
        requireSpreadMode();

        Bitmap newLeftBitmap = null;
        Bitmap newRightBitmap = null;
        if (leftStream != null) {
            newLeftBitmap = decodeBitmap(leftStream, mLeftBitmapOriginalSize, mMaxSize, rougthSampleSize);
        }
        if (rightStream != null) {
            newRightBitmap = decodeBitmap(rightStream, mRightBitmapOriginalSize, mMaxSize, rougthSampleSize);
        }

        synchronized (this) {
            if (beforeReplaceHandler == null || beforeReplaceHandler.onBeforeReplace()) {
                cleanupBitmap();
                mLeftBitmap = newLeftBitmap;
                mRightBitmap = newRightBitmap;
            } else {
                if (newLeftBitmap != null) {
                    newLeftBitmap.recycle();
                }
                if (newRightBitmap != null) {
                    newRightBitmap.recycle();
                }
            }
        }
    }

    /**
     * ビットマップの倍率が「実際の解像度」と同じかどうかを取得
     *
     * @return true: 実際と同じ倍率である, false: 実際と同じ倍率ではない
     */
    public synchronized boolean isOriginalSize() {
        // In spread mode the result is true only when every present side matches its original
        // size, and false when neither side is loaded.
        if (mSpreadMode) {
            Bitmap leftBitmap = getLeftBitmap();
            Bitmap rightBitmap = getRightBitmap();
            if (leftBitmap == null && rightBitmap == null) {
                return false;
            }
            boolean result = true;
            if (leftBitmap != null) {
                result &= isOriginalSize(leftBitmap, mLeftBitmapOriginalSize);
            }
            if (rightBitmap != null) {
                result &= isOriginalSize(rightBitmap, mRightBitmapOriginalSize);
            }
            return result;
        } else {
            Bitmap centerBitmap = getCenterBitmap();
            if (centerBitmap == null) {
                return false;
            }
            return isOriginalSize(centerBitmap, mCenterBitmapOriginalSize);
        }
    }

    /**
     * A bitmap with either side exactly 2048 has reached the mMaxSize cap that original-size
     * decodes use, so it counts as original size.
     */
    private boolean isOriginalSize(Bitmap bitmap, Size size) {
        if (bitmap.getWidth() == 2048 || bitmap.getHeight() == 2048) {
            return true; // 2048 は原寸表示として扱う
        }
        // Otherwise both dimensions must equal the detected original size exactly.
        return (bitmap.getWidth() == size.width && bitmap.getHeight() == size.height);
    }

    /**
     * In spread mode one detected side is enough to report that detection is done.
     */
    public synchronized boolean needDetectBitmapSize() {
        if (mSpreadMode) {
            return mLeftBitmapOriginalSize == null && mRightBitmapOriginalSize == null;
        } else {
            return mCenterBitmapOriginalSize == null;
        }
    }

    /**
     * Affects only the decodes and scaling that happen after this call.
     */
    public void setPictureMode(boolean pictureMode) {
        this.mIsPictureMode = pictureMode;
    }

    /**
     * Returns null when the left page was not detected.
     */
    public Size getmLeftBitmapOriginalSize() {
        return mLeftBitmapOriginalSize;
    }

    public Size getmRightBitmapOriginalSize() {
        return mRightBitmapOriginalSize;
    }

    /**
     * Synchronized and reentrant, so the replace methods can call it from inside their own
     * synchronized blocks. Each bitmap is recycled only if it is still live, then all three
     * references are cleared.
     */
    private synchronized void cleanupBitmap() {
        LogUtil.d(LOG_TAG, "");
        if (mCenterBitmap != null && !mCenterBitmap.isRecycled()) {
            mCenterBitmap.recycle();
        }
        if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }
        if (mRightBitmap != null && !mRightBitmap.isRecycled()) {
            mRightBitmap.recycle();
        }
        mCenterBitmap = null;
        mLeftBitmap = null;
        mRightBitmap = null;
    }

    /**
     * Two steps: a coarse decode with inSampleSize keeps memory low, and then an exact downscale
     * reaches the fitted size if the decode is still too large.
     */
    private Bitmap decodeBitmap(InputStream inputStream, Size originalSize, Size maxSize, int rougthSampleSize) {
        // A null bound decodes at full resolution with sample size 1.
        if (maxSize == null) {
            LogUtil.v(LOG_TAG, "Original decode bitmap. bmp=%s", originalSize);
            return decodeStream(inputStream, mIsPictureMode);
        }
        Bitmap bitmap;
        Size outputSize;
        switch (mContentMode) {
            case HEIGHT_FIT:
            case HEIGHT_SIDE_FIT:
                outputSize = calculateHeightFitSize(originalSize, maxSize.height);
                LogUtil.v(LOG_TAG, "Height fit decode bitmap. bmp=%s, out=%s",
                        originalSize, outputSize);
                break;
            case WIDTH_FIT:
                outputSize = calculateWidthFitSize(originalSize, maxSize.width);
                LogUtil.v(LOG_TAG, "Width fit decode bitmap. bmp=%s, out=%s",
                        originalSize, outputSize);
                break;
            default:
                outputSize = calculateFitSize(originalSize, maxSize);
                LogUtil.v(LOG_TAG, "Aspect fit decode bitmap. bmp=%s, out=%s",
                        originalSize, outputSize);
                break;
        }
        // An explicit sample size bypasses the calculation and leaves mInSampleSize unchanged. The
        // computed path sizes against the bound, not the fitted output.
        if (rougthSampleSize == OPT_NONE) {
            bitmap = decodeRoughlyScaledBitmap(inputStream, originalSize, maxSize);
        } else {
            bitmap = decodeStream(inputStream, rougthSampleSize, mIsPictureMode);
        }

        // Only downscales; a bitmap already within the output size is returned unchanged. The
        // larger source is recycled once it has been copied.
        if (bitmap.getWidth() > outputSize.width || bitmap.getHeight() > outputSize.height) {
            // Android 10 以降は Canvas で縮小する
            Bitmap tmp;
            // From Android 10 the scaling is done by drawing on a Canvas (getScaledBitmap);
            // earlier versions use createScaledBitmap with filtering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tmp = getScaledBitmap(bitmap, outputSize.width, outputSize.height);
            } else {
                tmp = Bitmap.createScaledBitmap(bitmap, outputSize.width, outputSize.height, FILTER_SCALE);
            }
            bitmap.recycle();
            bitmap = tmp;
        }
        return bitmap;
    }

    /**
     * 原寸サイズと目標サイズからサンプルサイズを決めてデコードする
     */
    private Bitmap decodeRoughlyScaledBitmap(InputStream inputStream, Size originalSize, Size outputSize) {
        // Integer division rounds down, so the sample never exceeds the size ratio, and it is
        // raised to at least 1. Example with ASPECT_FIT: a 4000x6000 original and a 1000x1000
        // bound give 4 and 6, and the larger, 6, is used.
        switch (mContentMode) {
            case HEIGHT_FIT:
            case HEIGHT_SIDE_FIT:
                mInSampleSize = originalSize.height / outputSize.height;
                break;
            case WIDTH_FIT:
                mInSampleSize = originalSize.width / outputSize.width;
                break;
            case ASPECT_FIT:
                int inSampleL = originalSize.width / outputSize.width;
                int inSampleH = originalSize.height / outputSize.height;
                // width, height で inSample が異なる場合には大きい方を優先
                mInSampleSize = Math.max(inSampleL, inSampleH);
                break;
            default:
                throw new IllegalStateException();
        }
        if (mInSampleSize < 1) {
            mInSampleSize = 1;
        }
        LogUtil.v(LOG_TAG, "Roughly scaled bitmap. bmp=%s, target=%s, sample=%d",
                originalSize, outputSize, mInSampleSize);
        return decodeStream(inputStream, mInSampleSize, mIsPictureMode);
    }

    /**
     * A missing stream or size yields null, which the spread swap installs as an empty side.
     */
    private Bitmap displayFitDecodeBitmap(InputStream inputStream, Size originalSize, Size anotherSize, int rougthSampleSize) {
        if (inputStream == null || originalSize == null) {
            return null;
        }

        // Each spread page gets half the display width and the full height; for example, 2000x1400
        // gives 1000x1400.
        Size maxSize = mDisplaySize.halfWidth();
        // With HEIGHT_SIDE_FIT the shorter page's bound shrinks by its height ratio; for example,
        // 1500 against 2000 turns 1000x1400 into 750x1050, and a taller page keeps the full bound.
        if (mContentMode == ContentMode.HEIGHT_SIDE_FIT && anotherSize != null) {
            // 縦に合わせる
            double ratio = originalSize.height / (double) anotherSize.height;
            if (ratio < 1) {
                // もう一方のページより低い場合は最大サイズを縮小
                maxSize = new Size((int) (maxSize.width * ratio), (int) (maxSize.height * ratio));
            }
        }
        return decodeBitmap(inputStream, originalSize, maxSize, rougthSampleSize);
    }

    private static Size calculateFitSize(Size size, Size boundSize) {
        return calculateFitSize(size.width, size.height, boundSize.width, boundSize.height);
    }

    /**
     * Never upscales: a size that already fits is returned as is. Otherwise it scales by the
     * larger ratio and truncates; for example, 3000x2000 into 1000x1000 gives ratios 3 and 2 and a
     * result of 1000x666.
     */
    private static Size calculateFitSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= maxWidth && height <= maxHeight) {
            return new Size(width, height);
        }

        double wRatio = (double) width / maxWidth;
        double hRatio = (double) height / maxHeight;
        int resWidth;
        int resHeight;
        if (wRatio > hRatio) {
            resWidth = maxWidth;
            resHeight = (int) (height / wRatio);
        } else {
            resWidth = (int) (width / hRatio);
            resHeight = maxHeight;
        }

        return new Size(resWidth, resHeight);
    }

    private static Size calculateHeightFitSize(Size size, double bound) {
        return calculateHeightFitSize(size.width, size.height, bound);
    }

    /**
     * Fits by height alone, so the width may exceed the display. For example, 1200x3000 with bound
     * 1000 gives ratio 3 and a result of 400x1000; a fractional bound is truncated.
     */
    private static Size calculateHeightFitSize(int width, int height, double bound) {
        if (height <= bound) {
            return new Size(width, height);
        }

        double heightRatio = (double) height / bound;
        int resWidth = (int) (width / heightRatio);

        return new Size(resWidth, (int) bound);
    }

    private static Size calculateWidthFitSize(Size size, int bound) {
        return calculateWidthFitSize(size.width, size.height, bound);
    }

    /**
     * Fits by width alone, so the height may exceed the display; for example, 3000x1200 with bound
     * 1000 gives 1000x400.
     */
    private static Size calculateWidthFitSize(int width, int height, int bound) {
        if (width <= bound) {
            return new Size(width, height);
        }
        double widthRatio = (double) width / bound;
        int resHeight = (int) (height / widthRatio);
        return new Size(bound, resHeight);
    }

    private static Bitmap decodeStream(InputStream inputStream, boolean isPictureMode) {
        return decodeStream(inputStream, 1, isPictureMode);
    }

    /**
     * A null decode result or an OutOfMemoryError becomes LoadImageException. The outer catch
     * rethrows any Throwable unchanged through sneakyThrow, so even checked exceptions leave this
     * method undeclared.
     */
    private static Bitmap decodeStream(InputStream inputStream, int inSampleSize, boolean isPictureMode) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inPreferredConfig = getBitmapConfig(isPictureMode);

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                if (bitmap == null) {
                    throw new LoadImageException("failed to decode bitmap.");
                }
            } catch (OutOfMemoryError error) {
                throw new LoadImageException("failed to decode bitmap in out of memory", error);
            }

            return bitmap;
        } catch (Throwable throwable) {
            // LoadImageException を宣言せずに呼び出し元へ投げる
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Because T is erased, the cast does nothing at run time and the compiler treats the throw as
     * unchecked. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(...)"; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
     */
    private static Bitmap.Config getBitmapConfig(boolean isPictureMode) {
        return isPictureMode ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    /**
     * The scale comes from the width alone and the image is centred vertically, so a different
     * aspect ratio crops or leaves bands. Example: 1000x1500 into 500x700 gives scale 0.5 and a
     * drawn size of 500x750, translated by (700-750)/2 = -25, which trims 25 px at the top and
     * bottom.
     */
    public Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, getBitmapConfig(mIsPictureMode));

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        Canvas canvas = new Canvas(output);
        float scale = (float) width / bitmapWidth;
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, (height - bitmapHeight * scale) / 2);
        matrix.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(FILTER_SCALE);

        canvas.drawBitmap(bitmap, matrix, paint);
        return output;
    }

    /**
     * A bounds-only decode allocates no pixels. On failure outWidth and outHeight are -1, so one
     * retry follows a reset when the stream supports marks. Exceptions from the retry are
     * swallowed, so the result may be -1x-1.
     */
    private static Size getSingleBitmapSize(InputStream inputStream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, opts);

        try {
            if (opts.outWidth < 0 || opts.outHeight < 0) {
                if (inputStream != null && inputStream.markSupported()) {
                    inputStream.reset(); // 先頭に戻して再デコード
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, opts);
                }
            }
        } catch (Exception e) {
            // nop
        }

        return new Size(opts.outWidth, opts.outHeight);
    }

    private void requireSpreadMode() {
        if (!mSpreadMode) {
            throw new IllegalArgumentException("PageBitmap is single mode, but spread method called");
        }
    }

    private void requireSingleMode() {
        if (mSpreadMode) {
            throw new IllegalArgumentException("PageBitmap is spread mode, but single method called");
        }
    }

    /**
     * Called under the holder's lock just before a swap; returning false cancels the swap and the
     * freshly decoded bitmaps are recycled.
     */
    public interface OnBeforeReplaceHandler {
        boolean onBeforeReplace();
    }

    /**
     * Immutable width/height pair used for original, display and output sizes.
     */
    public static class Size {

        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof Size) {
                Size another = (Size) obj;
                return width == another.width && height == another.height;
            }
            return false;
        }

        @Override
        public String toString() {
            return "Size w=" + width + ", h=" + height;
        }

        /**
         * Integer division; for example, a width of 1025 becomes 512.
         */
        public Size halfWidth() {
            return new Size(width / 2, height);
        }

        /**
         * True only when both dimensions are at least as large as the other size's.
         */
        public boolean isGreaterThanOrEqualTo(Size another) {
            return width >= another.width && height >= another.height;
        }

    }

}
