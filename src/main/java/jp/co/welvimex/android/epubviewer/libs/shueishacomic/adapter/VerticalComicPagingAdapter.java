/*
 * Sets up the zoom page view for vertically stacked comic pages, with each page fitted to the view
 * width and padded only above and below. Taps, double taps and drags either change the zoom view's
 * own scale and position or go to the adapter's listener, depending on whether the page is zoomed
 * in. getViewSize reports each page's height at that width, so a page taller than the viewport
 * gets a slot big enough to hold it.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class VerticalComicPagingAdapter extends ComicPagingAdapter {
    public VerticalComicPagingAdapter(View rootLayout, Comic comic, Context context) {
        super(rootLayout, comic, context);
    }

    @Override
    public View getView(Context context) {
        // The base view is cast to ZoomView, so the superclass must return one; the bitmap is
        // cleared so the view starts with no image.
        final ZoomView mZoomView = (ZoomView) super.getView(context);
        mZoomView.setHeightPadding(mZoomViewPadding);
        // Zero horizontal padding combined with WIDTH_FIT makes the page span the full view width.
        mZoomView.setWidthPadding(0);
        mZoomView.setContentMode(ContentMode.WIDTH_FIT);
        mZoomView.setBitmap(null);
        mZoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(mZoomView) {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // While zoomed, a double tap only restores the default scale and position; the
                // listener is told only at minimum scale, with PagePosition.NONE.
                if (mZoomView.getScale() != mZoomView.getMinimumScale()) {
                    mZoomView.resetPositionAndScale();
                    return true;
                }
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
                VerticalComicPagingAdapter.this.listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), ComicPagingAdapterListener.PagePosition.NONE);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                LogUtil.v("ZoomViewGestureDetector", "onSingleTapConfirmed");
                // At minimum scale a single tap asks the listener to move or snap to the next
                // page; when zoomed it only resets the zoom.
                if (mZoomView.getScale() == mZoomView.getMinimumScale()) {
                    VerticalComicPagingAdapter.this.listener.onMovePageOrSnapToNextEvent();
                } else {
                    mZoomView.resetPositionAndScale();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                PointF pos = mZoomView.getPosition();
                // Scroll distances are in screen pixels, so dividing by the scale turns them into
                // content units; a 100 px drag at scale 2 moves the position by 50.
                pos = new PointF(pos.x - distanceX / mZoomView.getScale(), pos.y - distanceY / mZoomView.getScale());
                // Unzoomed, a move past the vertical bounds is not consumed (false is returned);
                // zoomed, the position goes to moveTo as computed.
                if (!mZoomView.isYPositionIsValid(pos.y)) {
                    if (mZoomView.getScale() == mZoomView.getMinimumScale()) {
                        return false;
                    }
                }
                // An unzoomed page is held at x = 0, so only vertical movement applies.
                if (mZoomView.getScale() == mZoomView.getMinimumScale()) {
                    pos.x = 0;
                }
                mZoomView.moveTo(pos.x, pos.y);
                return true;
            }

        }));
        mProgress.setVisibility(View.INVISIBLE);
        return mZoomView;
    }

    @Override
    public int getViewSize(int pos, int width, int height) {
        LogUtil.v("ComicPagingAdapter", "Width:" + width + ", Height:" + height + ", Position=" + pos);
        Page p = this.mComic.getPage(pos);
        if (p == null) {
            LogUtil.w("VerticalComicPagingAdapter", "page is null");
            return super.getViewSize(pos, width, height);
        }
        // Height at full width: a width of 1080 and a page 540 wide and 1200 tall give scale 2 and
        // h 2400, so max(2400, 1920) returns 2400.
        float scaleX = (float) (width / p.getSize().getWidth());
        int h = (int) (p.getSize().getHeight() * scaleX);
        return Math.max(h, height);
    }
}
