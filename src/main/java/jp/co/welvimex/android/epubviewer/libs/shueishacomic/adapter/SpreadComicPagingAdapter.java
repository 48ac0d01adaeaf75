/*
 * Shows two facing pages per pager slot, counting slots by the EPUB's spread list. load sends
 * spreads marked single to the base one-image loader and otherwise decodes the left and right page
 * images on a worker thread, showing them together in one ZoomView. A spread with only one side
 * can reserve a blank margin the width of that page on the empty side, controlled by
 * shouldCreateDummyAreaForSpread, which subclasses may turn off. Loading state is cleared through
 * the shared loadingMap and listener, as in the base adapter.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging.ViewPosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * 見開きビュアー
 */
public class SpreadComicPagingAdapter extends ComicPagingAdapter
{
    public SpreadComicPagingAdapter(View progress, Comic comic, Context context) {
        super(progress, comic, context);
    }

	public int getCount() {
		// Slot indices here are spread indices, which load and getViewSize pass to the comic's
		// spread lookups.
		return mComic.getEpub().getSpreadPages().size();
	}

	public View getView(Context context) {
        // Builds on the base view, then replaces its gesture detector; the tap zones match the
        // base, but double taps report which half was hit.
        ZoomView zoomView = (ZoomView) super.getView(context);
		zoomView.setContentMode(ContentMode.ASPECT_FIT);
    	zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			if (zoomView.getScale() == zoomView.getMinimumScale()) {
    				float x = e.getX();
    				int left = zoomView.getWidth() / 5 * 2;
    				int right = zoomView.getWidth() / 5 * 3;
    				if (x > left && x < right) {
    					listener.showOptionMenu();
    				} else {
    					listener.comicPagingViewNeedsMoveToNext();    					
					}
    			}
                else {
                    zoomView.resetPositionAndScale();
                }
				return true;
			}

    		public boolean onDoubleTap(MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
                // Uses greater-than rather than inequality, so any scale at or below the minimum
                // counts as unzoomed.
                if (zoomView.getScale() > zoomView.getMinimumScale()) {
                    zoomView.resetPositionAndScale();
                }
                else {
                    // Splits at the middle of the view in screen pixels: on a 1080-wide view a
                    // double tap at x=400 reports LEFT and one at x=540 reports RIGHT.
                    ComicPagingAdapterListener.PagePosition pagePosition = (e.getX() < zoomView.getWidth() / 2)
                            ? ComicPagingAdapterListener.PagePosition.LEFT : ComicPagingAdapterListener.PagePosition.RIGHT;
                    listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), pagePosition);
                }
    			return true;
    		}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.v("ZoomViewGestureDetector", "onScroll");
                if (zoomView.getScale() == zoomView.getMinimumScale()) {
                    return false;
                }
                // Passes on moveTo's boolean as the consumed flag.
                return zoomView.moveTo(zoomView.getPosition().x - distanceX / zoomView.getScale(),
                                       zoomView.getPosition().y - distanceY / zoomView.getScale());
			}
		}));
    	return zoomView;
    }
                
    public int getViewSize(int index, int col1Width, int col2Height) {
		LogUtil.v("ComicPagingAdapter", "Width:"+col1Width);
    	// Every spread slot takes the full column width.
    	return col1Width;
    }
    
    public View load(View view, int index, boolean isFast, ViewPosition viewPosition) {
    	// The spread list entry tells whether this slot holds one page or a pair.
    	jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page epubPage = (jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page) mComic.getEpub().getSpreadPages().get(index);
    	if (epubPage.isSingle()) {
    		// A single spread is mapped back to its single-page index to find the image, but
    		// loading state is still keyed by the spread index.
    		String imageFullPath = mComic.getPage(mComic.getEpub().getSingleIndex(epubPage)).getImageFullPath();
    		super.loadZoomViewBitmap((ZoomView) view, imageFullPath, index);
    	} else {
    		Page leftPage = mComic.getLeftPageBySpread(index);
    		Page rightPage = mComic.getRightPageBySpread(index);
    		// Either side may be null for a one-sided spread; the overload below handles each
    		// combination.
    		loadZoomViewBitmap((ZoomView) view, leftPage, rightPage, index);    		
    	}
    	return view;
    }

    /**
     * Decodes the pages off the main thread and posts margin, bitmaps and cleanup to mHandler in
     * that order, so the margin is set before the image appears.
     */
    private void loadZoomViewBitmap(final ZoomView zoomView, final Page leftPage, final Page rightPage, final int index) {

    	(new Thread(new Runnable() {
    		public void run() {
    			// 片側のページしかない場合はfirstBmpのみを使う
    			Bitmap firstBmp = null;
    			Bitmap secondBmp = null;
    			if (leftPage != null && rightPage != null) {
    				firstBmp = createPageBitmap(mComic.getEpub(), leftPage);
            		secondBmp = createPageBitmap(mComic.getEpub(), rightPage);
            		if (firstBmp == null || secondBmp == null) {
            			// Nothing is shown, but the cleanup post below still runs so the index
            			// leaves loadingMap and the count drops.
            			firstBmp = null;
                    }
    			} else if (leftPage != null) {
    				firstBmp = createPageBitmap(mComic.getEpub(), leftPage);
    				// The margin equals the present page's width and goes on the missing side, so
    				// a lone left page keeps its left-half position: an 800-wide left page gets an
    				// 800 right margin.
    				if (shouldCreateDummyAreaForSpread()) {
						mHandler.post(new Runnable() {
							public void run() {
								zoomView.setContentRightMargin(leftPage.getSize().getWidth());
							}
						});
					}
    			} else if (rightPage != null) {
    				firstBmp = createPageBitmap(mComic.getEpub(), rightPage);
    				if (shouldCreateDummyAreaForSpread()) {
						mHandler.post(new Runnable() {
							public void run() {
								zoomView.setContentLeftMargin(rightPage.getSize().getWidth());
							}
						});
					}
    			} else {
    				// Thrown on the worker thread, this ends it before the cleanup post, so the
    				// index stays in loadingMap.
    				throw new RuntimeException("Both left and right page is null");
    			}

				try {
					// Waits LOAD_RETRY_INTERVAL, 700 ms, before showing the bitmaps; an interrupt
					// is printed and the load carries on.
					Thread.sleep(LOAD_RETRY_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

    			if (firstBmp != null) {
    				// Copies into finals because the locals are reassigned above and cannot be
    				// captured by the inner Runnable otherwise.
    				final Bitmap first = firstBmp;
    				final Bitmap second = secondBmp;
    				mHandler.post(new Runnable() {
    					public void run() {
    						// second is null for a one-sided spread, so only one bitmap is shown
    						// in that case.
    						zoomView.setBitmap(first, second);
    					}
    				});
				}
    			
    			// Runs for successful and failed decodes alike, hiding the progress view and
    			// dropping the index from loadingMap.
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
    	})).start();    
	}

    /**
     * Catches any exception, not only IOException, and returns null, which the caller treats as a
     * failed page.
     */
    private static Bitmap createPageBitmap(EpubFile epubFile, Page page) {
    	try {
    		Bitmap bitmap = BitmapFactoryExt.decodeBitmap(epubFile
                    .getInputStreamWithFileName(page.getImageFullPath()));
    		return bitmap;
    	} catch (Exception e) {
			LogUtil.dumpStackTrace("SpreadComicPagingAdapter", e);
			return null;
		}
    }

    /**
     * 見開き時に補正領域を作成すべきかを返す。
     */
    protected boolean shouldCreateDummyAreaForSpread() {
    	return true;
	}
    
    @Override
    public boolean resetPositionAndScale(View view) {
        return super.resetPositionAndScale(view);
    }
}
