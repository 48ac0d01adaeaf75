/*
 * Turns touch gestures into calls on the ZoomView given to the constructor, which holds all
 * position, scale and scroller state. A double tap switches between the minimum scale and twice
 * that scale, a scroll moves the position, and a fling starts the view's scroller inside its min
 * and max bounds.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * ジェスチャ検出用GestureDetector実装
 */
public class SimpleZoomViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final String LOG_TAG = SimpleZoomViewOnGestureListener.class.getSimpleName();

    private ZoomView mZoomView;

    public SimpleZoomViewOnGestureListener(ZoomView zoomView) {
        mZoomView = zoomView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        LogUtil.v(LOG_TAG,"onDoubleTap");
        // Any scale other than the minimum is reset by a double tap; only at the minimum does it
        // zoom in, e.g. minimum 1.0 goes to 2.0 around the tap point.
        if (mZoomView.getScale() != mZoomView.getMinimumScale()) {
            mZoomView.resetPositionAndScale();
        } else {
            return mZoomView.zoomWithPoint(new PointF(e.getX(), e.getY()), mZoomView.getMinimumScale() * 2);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtil.v(LOG_TAG,"onDown");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent me1, MotionEvent me2,
            float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG,"onFling " + velocityX + " "+ velocityY);
        PointF outPointF = mZoomView.getPosition();
        if (mZoomView.isPositionIsValid(outPointF)) {
            int minX = (int) mZoomView.getMinX();
            int minY = (int) mZoomView.getMinY();
            int maxX = (int) mZoomView.getMaxX();
            int maxY = (int) mZoomView.getMaxY();
            // Velocity is divided by 3 to damp the fling and by the scale to match position units;
            // e.g. 3000 at scale 2 gives 500.
            int vX = (int) (velocityX / 3 / mZoomView.getScale());
            int vY = (int) (velocityY / 3 / mZoomView.getScale());
            // Stops any running fling so the new one starts from the current position.
            mZoomView.getScroller().abortAnimation();
            mZoomView.getScroller().fling((int)outPointF.x, (int)outPointF.y, vX, vY, minX, maxX, minY, maxY);
            mZoomView.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        LogUtil.v(LOG_TAG,"onScroll");
        // Drag distances are divided by the scale, so at scale 2 a 10 pixel drag moves the
        // position by 5.
        return mZoomView.moveTo(
                mZoomView.getPosition().x - distanceX / mZoomView.getScale(),
                mZoomView.getPosition().y - distanceY / mZoomView.getScale());
    }
}
