/*
 * Bridges script calls to EpubFileJavascriptInterfaceWrapper. Page jumps and popup and lightbox
 * open/close calls are posted to a Handler and run later on the thread that created this object,
 * so they return false at once, before the action has happened. openWeb, playAudio, playVideo,
 * playBmovVideo and the id getters call the wrapper directly on the calling thread and pass back
 * its answer, except playAudio, which always returns false.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import android.os.Handler;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

class JavascriptInterfaceObject implements IJavascriptInterfaceObject {
	private static final String LOG_TAG = JavascriptInterfaceObject.class.getSimpleName();

	private EpubFileJavascriptInterfaceWrapper mDelegate;
	private Handler mHandler;

	public JavascriptInterfaceObject(EpubFileJavascriptInterfaceWrapper jsWrapper) {
		mDelegate = jsWrapper;
        // new Handler() binds to the Looper of the constructing thread, so this object must be
        // created on a thread that has one; all posted work runs on that thread.
        mHandler = new Handler();
	}
    
    @Override
    public boolean closeLightbox(final String base, final String url) {
		LogUtil.v(LOG_TAG, "closeLightbox");
        mHandler.post(new Runnable() {
            public void run() {
            	mDelegate.closeLightbox();
            }
        });
        return false;
    }

    @Override
    public boolean closePopup(final String base, final String url) {
		LogUtil.v(LOG_TAG, "closePopup");
        mHandler.post(new Runnable() {
            public void run() {
            	mDelegate.closePopup();
            }
        });
        return false;
    }

	public void didTapBackground() {
		mDelegate.didTapBackground();
	}

    @Override
    public String getBmovBaseUrl() {
    	return mDelegate.getBmovBaseUrl();
    }
	
	public String getContentId(String base) {
		return mDelegate.getContentId();
	}

	public String getDeviceId(String base) {
		return mDelegate.getDeviceId();
	}
    
    @Override
    public boolean moveToPage(final String base, final String url) {
        LogUtil.v(LOG_TAG, "moveToPage base=" + base + ", url=" + url);
        mHandler.post(new Runnable() {
            public void run() {
            	mDelegate.moveToPage(base, url);
            }
        });
        return false;
    }
	
    @Override
	public boolean openLightbox(final String base, final String url) {
        LogUtil.v(LOG_TAG, "openLightbox base=" + base + ", url=" + url);
        mHandler.post(new Runnable() {
            public void run() {
                mDelegate.openLightbox(base, url);
            }
        });
        return false;
	}

    @Override
	public void openPopup(final String base, final String url, final int thumbnailPosition) {
        LogUtil.v(LOG_TAG, "openPopup (" + thumbnailPosition + ") base=" + base + ", url=" + url);
        mHandler.post(new Runnable() {
            public void run() {
            	// Closing first removes any popup the current page shows, so a new popup replaces
            	// the old one instead of stacking; both steps run in one posted task, which keeps
            	// their order.
            	mDelegate.closePopup();
                mDelegate.openPopup(base, url, thumbnailPosition);
            }
        });
	}
    
    @Override
	public boolean openWeb(String base, String url) {
    	return mDelegate.openWeb(base, url);
	}
    
    @Override
	public boolean playAudio(String base, String url, String action) {
    	LogUtil.v(LOG_TAG, "playAudio base=" + base + ", url=" + url + ", action=" + action);
    	// The wrapper's result is ignored, so the script always sees false.
    	mDelegate.playAudio(base, url, action);
        return false;
	}

    @Override
	public boolean playBmovVideo(String base, String filename) {
        LogUtil.v(LOG_TAG, "playBmovVideo base=" + base + ", filename=" + filename);
		return mDelegate.playBmovVideo(base, filename);
	}
	
	public boolean playVideo(String base, String url) {
		LogUtil.v(LOG_TAG, "playVideo base=" + base + ", url=" + url);
		return mDelegate.playVideo(base, url);
	}

    @Override
	public boolean openPopup(String base, String filename) {
		// Passes -1 as the thumbnail position when the script gives none; opening the popup is
		// still only posted.
		openPopup(base, filename, -1);
		return false;
	}
}
