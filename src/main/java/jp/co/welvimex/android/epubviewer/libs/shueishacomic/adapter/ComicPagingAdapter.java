/*
 * Supplies one page per pager slot: each slot is a zoomable view whose page image is decoded on a
 * background thread and handed back through the main-thread Handler. getItem marks the index in
 * loadingMap and reports the count. load then either starts the image decode or, when the comic
 * has no page model for the index, builds a web view from the page's HTML item. Each finished load
 * removes the index and reports the new count to the listener, which also receives tap, double-tap
 * and next-page requests from the gesture handlers. setListener has to be called before any item
 * is requested.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.view.WebPageView;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * 1ページだけを表示するビュアー
 */
public class ComicPagingAdapter extends AbstractPagingAdapter
{
	protected static final int LOAD_RETRY_MAX = 5;
	/**
	 * Milliseconds the spread loader waits after decoding before posting bitmaps; read by
	 * SpreadComicPagingAdapter.
	 */
	protected static final int LOAD_RETRY_INTERVAL = 700;

    protected Context context;
    protected ComicPagingAdapterListener listener;
    protected Comic mComic;
    protected View mProgress;
    /**
     * Horizontal padding given to each new ZoomView in getView; set it before pages are created,
     * since views already built keep the value they got.
     */
    protected int mZoomViewPadding;
    /**
     * Bound to the looper of the constructing thread, so bitmap and loading-state updates posted
     * from worker threads run there; construct the adapter on the main thread.
     */
    protected Handler mHandler;
    
    /**
     * Indices whose page is still loading; its size is the count passed to
     * onPageLoadingStateChanged. Only true is stored, and finished entries are removed rather than
     * set to false.
     */
    protected HashMap<Integer, Boolean> loadingMap = new HashMap<Integer, Boolean>();

    /**
     * The listener is not set here; call setListener before the pager asks for items.
     */
    public ComicPagingAdapter(View progress, Comic comic, Context context) {
        this.context = context;
        this.mComic = comic;
        this.mProgress = progress;
        this.mHandler = new Handler();
    }

    @Override
    public int getCount() {
        // One slot per single page of the EPUB, so indices in this class are single-page indices.
        return mComic.getEpub().getSinglePages().size();
    }

    @Override
    public void destroyItem(int index, View view) {
    }

    /**
     * Marks the index as loading and notifies before the view exists, so the count rises by one,
     * e.g. from 0 to 1, and falls again when load finishes. A repeated index does not raise the
     * count because the key already exists.
     */
    public View getItem(int index) {
        loadingMap.put(index, true);
        listener.onPageLoadingStateChanged(loadingMap.size());
        return load(getView(context), index, true, ViewPosition.CENTER);
    }
    
    public ComicPagingAdapterListener getListener() { return listener; }

    /**
     * Builds a fresh ZoomView fitted to the whole page, with margins only while zoomed, and
     * gesture handling that depends on whether the view is at minimum scale.
     */
    public View getView(Context context) {
    	ZoomView zoomView = new ZoomView(context);
    	zoomView.setWidthPadding(mZoomViewPadding);
    	zoomView.setContentMode(ContentMode.ASPECT_FIT);
    	zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
    	zoomView.setMarginEnabledOnlyWhenTheScaleIsZoomed(true);
    	zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			if (zoomView.getScale() == zoomView.getMinimumScale()) {
    				float x = e.getX();
    				// The middle fifth of the width is the menu zone, using integer division: for
    				// width 1080, left is 432 and right 648, so a tap at x=500 opens the menu and
    				// a tap at x=200 or x=900 moves to the next page.
    				int left = zoomView.getWidth() / 5 * 2;
    				int right = zoomView.getWidth() / 5 * 3;
    				if (x > left && x < right) {
    					listener.showOptionMenu();
    				} else {
    					listener.comicPagingViewNeedsMoveToNext();    					
					}
    			}
                else {
                    // While zoomed, a single tap only returns to the fitted scale instead of
                    // paging.
                    zoomView.resetPositionAndScale();
                }
				return true;
			}
			
    		public boolean onDoubleTap(MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
                if (zoomView.getScale() != zoomView.getMinimumScale()) {
                    zoomView.resetPositionAndScale();
                    return true;
                }
                // Converts the tap to image coordinates so the listener gets a point on the page,
                // not on the screen.
                PointF position = zoomView.getImagePositionFromDisplayPosition(new PointF(e.getX(), e.getY()));
                listener.comicPagingViewDidDoubleTapped(position.x, position.y, ComicPagingAdapterListener.PagePosition.NONE);
    			return true;
    		}
    				
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    // Returning false at minimum scale leaves the drag unconsumed by this view.
                    return false;
                }
                // Divides the finger movement by the scale to move in image units: at scale 2,
                // dragging 100 pixels shifts the position by 50.
                zoomView.moveTo(zoomView.getPosition().x - distanceX / zoomView.getScale(),
                                zoomView.getPosition().y - distanceY / zoomView.getScale());
                return true;
			}
		}));
    	return zoomView;
    }
    
    public int getViewSize(int index, int col1Width, int col2Height) {
    	// Ignores index and height: every slot is exactly the given column width.
    	return col1Width;
    }

    public int getZoomViewPadding() {
        return mZoomViewPadding;
    }
    
    public boolean isLoading(int index)
    {
    	// Checks for null first, because unboxing a missing entry would throw.
    	return loadingMap.get(index) != null && loadingMap.get(index);
    }

    public View load(final View view, final int index, boolean isFast, ViewPosition viewPosition)
    {
    	// A null page model means this index is shown as an HTML page in a web view instead of an
    	// image.
    	Page page = mComic.getPage(index);
    	if (page == null) {
    		LogUtil.v("SEV", "Page is null! WebView Page.");
    		// The passed-in view is not used in this branch; the returned WebPageView takes its
    		// place in the slot.
    		WebPageView wpv = new WebPageView(view.getContext(), mComic.getEpub());
    		wpv.setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    LogUtil.v("ComicPagingAdapter", "onSingleTapConfirmed");
                    listener.comicPagingViewNeedsMoveToNext();
                    return true;
                };
                
                public boolean onDoubleTap(MotionEvent e) {
                	listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), ComicPagingAdapterListener.PagePosition.NONE);
                	return true;
                }
                
                @Override
                public boolean onDown(MotionEvent e)
                {
                    LogUtil.v("ComicPagingAdapter", "onDown");
                    return true;
                }
            }));
			WebView wv = wpv.getWebView();
    		// Reads the HTML of the single item behind this index and loads it with the item's URL
    		// as base, so relative references resolve against that URL.
    		Item item = ((jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page) mComic.getEpub().getSinglePages().get(index)).getSingleItem();
            String data = new String(mComic.getEpub().getFileContents(item));
    		wv.loadDataWithBaseURL(mComic.getEpub().getUrl(item), data, "text/html", "UTF-8", null);
            // The web branch finishes its loading bookkeeping at once, without waiting for the
            // page to render.
            mProgress.setVisibility(View.INVISIBLE);
            loadingMap.remove(index);
            listener.onPageLoadingStateChanged(loadingMap.size());
    		return wpv;
    	} else {    	
    		// Image pages return immediately with the same view; the bitmap arrives later from
    		// loadZoomViewBitmap.
    		loadZoomViewBitmap((ZoomView) view, page.getImageFullPath(), index);
    	}
    	return view;
    }


    /**
     * Decodes on a new thread and posts every view change through mHandler, because Android views
     * may only be touched on the thread that created them.
     */
    protected void loadZoomViewBitmap(final ZoomView zoomView, final String filepath, final int index) {
    	(new Thread() {
    		public void run() {
    			try {
    				Bitmap bmp =  BitmapFactoryExt.decodeBitmap(mComic.getEpub().getInputStreamWithFileName(filepath));
    				if (bmp != null) {
						// On success the image is set and the index removed here; the trailing
						// post below then runs as well, repeating the removal and reporting the
						// count again.
						mHandler.post(new Runnable() {
							public void run() {
								if (bmp != null && zoomView != null) {
									zoomView.setBitmap(bmp);
								}
								if (mProgress != null) {
									mProgress.setVisibility(View.INVISIBLE);
								}
								loadingMap.remove(index);
								listener.onPageLoadingStateChanged(loadingMap.size());
							}
						});
					}
    			} catch (IOException e) {
					// An IOException is only logged; the page stays without a bitmap.
					LogUtil.dumpStackTrace("ComicPagingAdapter", e);
				}
    			// Runs after success, a null bitmap or an IOException, so in each of those cases
    			// the progress view is hidden and the index leaves loadingMap.
    			mHandler.post(new Runnable() {
    				public void run() {
    					if (mProgress != null) {
    						mProgress.setVisibility(View.INVISIBLE);
    					}
    					loadingMap.remove(index);
						listener.onPageLoadingStateChanged(loadingMap.size());
    				};
    			});
    		}
    	}).start();
    }

    public boolean resetPositionAndScale(View view) {
        // Compares exact classes, so a ZoomView subclass or a WebPageView returns false and is
        // left unchanged.
        if (view.getClass() == ZoomView.class) {
            ZoomView zoomView = (ZoomView)view;
            zoomView.resetPositionAndScale();
            return true;
        }
        return false;
    }
    
    public void setCurrentItem(int index, View view) {
    }
    
    public void setListener(ComicPagingAdapterListener listener) { this.listener = listener; }

    public void setZoomViewPadding(int zoomViewPadding) {
        mZoomViewPadding = zoomViewPadding;
    }
}
