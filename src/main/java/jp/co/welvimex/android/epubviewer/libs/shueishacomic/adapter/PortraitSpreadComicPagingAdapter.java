/*
 * Shows spreads one page width at a time: the slot width is scaled from the spread's page sizes so
 * the pages fill the column height, and the view fits height rather than the whole spread. A
 * single tap at minimum scale asks the listener to move or snap forward, with no menu zone. A
 * spread with only one side gets no blank margin for the missing half.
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
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * 見開きでありながら、1ページずつ表示するビュアー
 */
public class PortraitSpreadComicPagingAdapter extends SpreadComicPagingAdapter
{

	public PortraitSpreadComicPagingAdapter(View progress, Comic comic, Context context) {
		
		super(progress, comic, context);
	}
	
	@Override
	protected boolean shouldCreateDummyAreaForSpread() {
		return false;
	}
	
	public View getView(Context context) {
    	// Starts from the spread adapter's view, then overrides the fit mode and replaces its
    	// gesture detector, so only the handlers below take effect.
    	ZoomView zoomView = (ZoomView) super.getView(context);
    	// Fits height rather than the whole page, so a wide spread can run past the screen width.
    	zoomView.setContentMode(ContentMode.HEIGHT_FIT);
    	zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
    	zoomView.setWidthPadding(mZoomViewPadding);
    	
    	zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
			public boolean onSingleTapConfirmed(MotionEvent e) {
				PointF position = zoomView.getImagePositionFromDisplayPosition(new PointF(e.getX(), e.getY()));
				LogUtil.v("ZoomViewGestureDetector", "onSingleTapConfirmed:" + e.getX() + "," + position.x + "," + (zoomView.getPosition().x- zoomView.getWidth()/ zoomView.getScale()));
    			if (zoomView.getScale() == zoomView.getMinimumScale()) {
	                // Every tap at minimum scale goes forward; the listener decides between
	                // turning the page and snapping within the spread.
	                listener.onMovePageOrSnapToNextEvent();
    			}
                else {
                    zoomView.resetPositionAndScale();
                }
				return true;
			}
			
    		public boolean onDoubleTap(MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
                if (zoomView.getScale() != zoomView.getMinimumScale()) {
                    zoomView.resetPositionAndScale();
                }
                else {
                    // Passes raw screen coordinates and a null position instead of LEFT, RIGHT or
                    // NONE.
                    listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), null);                    
                }
    			return true;
    		}
    				
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    return false;
                }
                PointF position = new PointF(zoomView.getPosition().x - distanceX / zoomView.getScale(),
                        zoomView.getPosition().y - distanceY / zoomView.getScale());
                zoomView.moveTo(position.x, position.y);
                return true;
			}
		}));
    	return zoomView;
	}
	
	/**
	 * Scales the spread so its tallest page matches col2Height and returns the resulting width,
	 * never less than col1Width. For example, two 800x1200 pages with col2Height 1800 give 1600 ×
	 * 1.5 = 2400, so with col1Width 1080 the slot is 2400 wide. maxHeight is a float, so the ratio
	 * is not truncated.
	 */
	public int getViewSize(int index, int col1Width, int col2Height) {
		LogUtil.v("ComicPagingAdapter", "Width:"+col1Width);

		Page leftPage = mComic.getLeftPageBySpread(index);
        Page rightPage = mComic.getRightPageBySpread(index);
        Page centerPage = mComic.getCenterPageBySpread(index);
        
        // ページが取得できない場合のフォールバック
        if(leftPage == null && rightPage == null && centerPage == null) {
        	LogUtil.w("PortraitSpreadComicAdapter", "page is null");
            // With no page model at all, falls back to the parent's plain column width.
            return super.getViewSize(index, col1Width, col2Height);
        }
        
        // Adds up the widths of whichever pages exist and keeps the tallest height, treating them
        // as one strip laid side by side.
        float displayWidth = 0f;
        float maxHeight = 0f;
        if(leftPage != null) {
        	displayWidth += leftPage.getSize().getWidth();
        	maxHeight = Math.max(maxHeight, leftPage.getSize().getHeight());
        }
        if(rightPage != null) {
        	displayWidth += rightPage.getSize().getWidth();
        	maxHeight = Math.max(maxHeight, rightPage.getSize().getHeight());
        }
        if(centerPage != null) {
        	displayWidth += centerPage.getSize().getWidth();
        	maxHeight = Math.max(maxHeight, centerPage.getSize().getHeight());
        }
		
		// y軸をFIT
        return (int)Math.max(col1Width, displayWidth * (col2Height / maxHeight));
	}
	
}
