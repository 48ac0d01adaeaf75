/*
 * Pinch zoom for the current page. onScaleBegin records the page's zoom, position and the detector
 * focus. Each onScale multiplies the current zoom by the detector's factor, keeps it within 1 to
 * 5, and places the page so the content under the starting focus follows the current focus.
 * onScaleEnd clears the animating flag and applies the zoom to all pages. Pages without a bitmap
 * are skipped, and onScaleBegin returns false for them, so the detector drops that pinch.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Config;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * PagerSurfaceView用スケールジェスチャーリスナー.
 * 
 */
public class SimplePagerSurfaceScaleGestureListener extends
        ScaleGestureDetector.SimpleOnScaleGestureListener {

    /** ログ用TAG */
    private static final String LOG_TAG = SimplePagerSurfaceScaleGestureListener.class
            .getSimpleName();

    /** 画面ビュー */
    private PagerSurfaceView mZoomView;

    /** ピンチ処理中を表す変数 */
    private boolean mIsScalling;

    /**
     * Baseline captured in onScaleBegin. doScale places the page relative to this starting state
     * on every event instead of accumulating offsets.
     */
    private float mBefZoomScale;

    private float mBefFocusX;

    private float mBefFocusY;

    private PointF mBefPoint;

    /** ズームの上限 */
    private static final float MAX_ZOOM_SCALE = 5;

    /**
     * コンストラクタ.
     * 
     * @param zoomView 画面ビュー
     */
    public SimplePagerSurfaceScaleGestureListener(PagerSurfaceView zoomView) {
        mZoomView = zoomView;
    }

    /**
     * ジェスチャー終了.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        Page currentPage = mZoomView.getCurrentPage();
        if (!currentPage.hasBitmap()) {
            return;
        }
        // Same FIT/DOUBLE condition the tap listener uses before onScale.
        if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.FIT
                || Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.DOUBLE) {
            mZoomView.onScale();
        }
        mZoomView.setZoomAnimating(false);
        mZoomView.drawInvalidate();
        mZoomView
                .applyCurrentZoomScaleToAllPages();
        mZoomView.updatePages();
    }

    /**
     * ジェスチャー開始.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        Page currentPage = mZoomView.getCurrentPage();
        if (!currentPage.hasBitmap()) {
            // Returning false makes ScaleGestureDetector ignore the rest of this pinch, so no
            // onScale or onScaleEnd follows.
            return false;
        }
        mBefZoomScale = currentPage.getZoomScale();
        mBefFocusX = detector.getFocusX();
        mBefFocusY = detector.getFocusY();
        mBefPoint = new PointF(currentPage.getPosition().x, currentPage.getPosition().y);
        // Only set here. It is cleared only through setIsScalling, not by onScaleEnd.
        mIsScalling = true;
        mZoomView.setZoomAnimating(true);
        return true;
    }

    /**
     * ジェスチャー状態変化.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        doScale(detector);
        return true;
    }

    /**
     * ピンチ処理実行.
     * 
     * @param detector ピンチ処理情報
     */
    private void doScale(ScaleGestureDetector detector) {
        Page page = mZoomView.getCurrentPage();
        if (page.hasBitmap() == false) {
            return;
        }
        float scale = page.getZoomScale();
        float zoomScale = scale;
        // getScaleFactor is relative to the previous event, so multiplying the current zoom gives
        // the running total.
        zoomScale = scale * detector.getScaleFactor();

        // Overshooting a limit clamps to it once. At the limit and still pushing, the event is
        // dropped without moving the page. Example: zoom 1.2 times factor 0.8 gives 0.96, which
        // becomes 1. A later shrink at 1 just returns.
        if (zoomScale < 1) {
            if (scale > 1) {
                zoomScale = 1;
            } else {
                return;
            }
        } else if (zoomScale > MAX_ZOOM_SCALE) {
            if (scale < MAX_ZOOM_SCALE) {
                zoomScale = MAX_ZOOM_SCALE;
            } else {
                return;
            }
        }
        page.setZoomScale(zoomScale);
        // Ratio to the zoom at gesture start, paired with the starting position and focus.
        // Example: start zoom 1, position (0,0), focus (500,500). Now zoom 2 and focus X 520, so
        // diffX = -500*2 + 520 = -480.
        float scaleDiff = (zoomScale / mBefZoomScale);
        // 以前の中心位置とのX軸の差分を求める
        float beforeDiffX = mBefPoint.x - mBefFocusX;
        // 以前の中心位置とのX軸と現在の中心位置を合わせる
        float diffX = (beforeDiffX * scaleDiff) + detector.getFocusX();
        // 以前の中心位置とのY軸の差分を求める
        float beforeDiffY = mBefPoint.y - mBefFocusY;
        // 以前の中心位置とのY軸と現在の中心位置を合わせる
        float diffY = (beforeDiffY * scaleDiff) + detector.getFocusY();
        // 現在のX軸座標内に収める
        float scaleXposition = page.getScaleXposition(diffX);
        // 現在のY軸座標内に収める
        float scaleYposition = page.getScaleYposition(diffY);
        page.setPosition(scaleXposition, scaleYposition);
        mZoomView.drawInvalidate();
    }

    /**
     * ピンチ処理中か判定.
     * 
     * @return true:ピンチ処理中
     */
    public boolean isIsScalling() {
        return mIsScalling;
    }

    /**
     * ピンチ処理中設定.
     * 
     * @param isScalling true:ピンチ処理中
     */
    public void setIsScalling(boolean isScalling) {
        mIsScalling = isScalling;
    }

}
