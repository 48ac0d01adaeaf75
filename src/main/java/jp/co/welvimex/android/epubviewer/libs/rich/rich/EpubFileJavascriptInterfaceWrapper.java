/*
 * Carries out the actions that rich-page scripts request: page jumps, popups and lightboxes built
 * from book items, external video, web and audio playback, and identifiers from the viewer. Popup
 * and lightbox HTML is read from the item the resolved URL names, wrapped by PageViewUtil and
 * turned into a view by PageViewFactory at a WindowSize taken from the display. IRichViewer
 * supplies the current page and page switching. The isLiteboxMode flag is set once a lightbox is
 * shown and cleared by closeLightbox, so only one lightbox opens at a time. openPopup,
 * openLightbox and playAudio log and swallow their failures.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.view.AudioPlayer;
import jp.co.welvimex.android.epubviewer.libs.rich.view.Lightbox;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewFactory;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewUtil;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewWrapper;
import jp.co.welvimex.android.epubviewer.libs.rich.view.Popup;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class EpubFileJavascriptInterfaceWrapper {
	private static final String LOG_TAG
        = EpubFileJavascriptInterfaceWrapper.class.getSimpleName();

	private final Activity mActivity;
    private final IRichViewer mViewer;
	private final IRichEpubFile mEpub;
	private final IPageViewListener mListener;
	private final IViewerSetting mSetting;
	
	// Liteboxが開いている場合true
	private boolean isLiteboxMode;
	
	/**
	 * Callbacks into the viewer; getCurrentPage is asked afresh on each use, so popups and audio
	 * finish actions attach to whichever page is current at that moment.
	 */
	public interface IRichViewer {
        PageViewWrapper getCurrentPage();
        void setPage(int pageNo);
        void playAudio(AudioPlayer player, String base);
        String getContentId();
        String getDeviceId_2();
    }
	
	public EpubFileJavascriptInterfaceWrapper(
	        Activity activity,
	        IRichViewer viewer,
	        IRichEpubFile epub,
	        IPageViewListener listener,
	        IViewerSetting setting) {
		mActivity = activity;
		mEpub = epub;
		mViewer = viewer;
		mListener = listener;
		mSetting = setting;
	}
	
	/**
	 * 指定されたページ(pageIndex)へ遷移する
	 * @param base
	 * @param url
	 * @return {@code false}
	 */
	public boolean moveToPage(String base, String url) {
		// The url argument carries the page index as decimal text, so "3" moves to page 3;
		// non-numeric text makes parseInt throw NumberFormatException, which is not caught here.
		int pageIndex = Integer.parseInt(url);
		mViewer.setPage(pageIndex);
		return false;
	}

	/**
	 * 指定されたHTMLファイルをポップアップとして開く
	 * @param base
	 * @param url
	 * @return {@code false}
	 */
	public boolean openPopup(String base, String url, final int thumbnailPosition) {
		
		try {
			// Resolves the possibly relative url against base to the form getItemFromUrl looks up.
			String targetUrl = FileUtil.getAbsoluteUrl(base, url);
			LogUtil.v(LOG_TAG, "openPopup targetUrl=" + targetUrl);
			
			// 対象のItemを取得
			final Item targetItem = mEpub.getItemFromUrl(targetUrl);
			
			// Viewを生成
			InputStream is = mEpub.getInputStream(targetItem);
			String htmlData = PageViewUtil.getPopupHtml(mEpub, base, is);

			final WindowSize size = WindowSize.create(DisplayInfo.create(mActivity));

			final View popup = PageViewFactory.createView(mActivity,
			        mEpub,
			        mListener,
			        mSetting,
			        size,
			        htmlData,
			        targetItem,
			        base);

			LogUtil.v(LOG_TAG, "VIEWER=" + mViewer + ", pv=" + popup);

			// 表示
			Popup popupDialog = new Popup(mActivity, popup, mViewer.getCurrentPage());
			// The popup is tied to the page that is current when it opens.
			popupDialog.show();
			
			// Tells that page which thumbnail position opened the popup; the two-argument bridge
			// call passes -1.
			mViewer.getCurrentPage().onOpenedPopup(thumbnailPosition);
		} catch (Exception e) {
			// Any failure while resolving, reading or building the view is only logged; the caller
			// still gets false.
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
        return false;
    }

    /**
     * 指定されたURLの画像を開く
     * @param base
     * @param url
     * @return {@code false}
     */
    public boolean openLightbox(String base, String url) {
    	// Ignores further lightbox requests until closeLightbox clears the flag.
    	if( isLiteboxMode )
    		return false;
    	
		try {
			String targetUrl = FileUtil.getAbsoluteUrl(base, url);
			LogUtil.v(LOG_TAG, "openLightbox targetUrl=" + targetUrl);
			
			// Lightboxの表示
			final Item targetItem = mEpub.getItemFromUrl(targetUrl);
			
			InputStream is = mEpub.getInputStream(targetItem);
			String htmlData = PageViewUtil.getLightboxHtml(mEpub, base, is);
			final WindowSize size = WindowSize.create(DisplayInfo.create(mActivity), true);
			// Unlike a popup, the lightbox view gets no IPageViewListener.
			final View pageView = PageViewFactory.createView(mActivity,
			        mEpub,
			        null,
			        mSetting,
			        size,
			        htmlData,
			        targetItem,
			        base);
			
			Lightbox lightbox = new Lightbox(mActivity, pageView);
			lightbox.jsInterface = this;
			lightbox.show();
			// Set only after show returns; an exception before that leaves the flag false, so the
			// next request can try again.
			isLiteboxMode = true;
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		return false;
	}
	
	public boolean closePopup() {
    	mViewer.getCurrentPage().removePopupView();
		return false;
	}

	public boolean closeLightbox() {
    	// Only clears the flag so the next openLightbox can proceed; the lightbox dialog itself is
    	// not touched here.
    	isLiteboxMode = false;
		return true;
	}
	
	/**
	 * Adds the resource provider's password as an auth query parameter, choosing the separator by
	 * whether a query already exists: with password P, "v.mp4" becomes "v.mp4?auth=P" and
	 * "v.mp4?t=1" becomes "v.mp4?t=1&auth=P".
	 */
	private String appendAuthParam(String url) {
		String auth = "auth=" + mEpub.getResourceProvider().getPassword();
		url = url + (url.contains("?") ? "&" : "?");
		url += auth;
		return url;
	}

	public boolean playVideo(String base, String url) {
		String fullUrl = null;
		
		// Any url starting with "http" (https too) counts as external and is opened unchanged,
		// without the auth parameter; all others are resolved against base and get it.
		if (url.startsWith("http")) {
			fullUrl = url;
		} else {
			fullUrl = FileUtil.getAbsoluteUrl(base, url);
			if (fullUrl != null) {
				mEpub.getItemFromUrl(fullUrl);
				fullUrl = appendAuthParam(fullUrl);
			}
		}
		
		// A null from getAbsoluteUrl skips the launch and only logs a warning.
		if (fullUrl != null) {
			Uri uri = Uri.parse(fullUrl);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// Sets the URI and the video/mp4 type together, since Intent.setType on its own clears
			// the data URI.
			i.setDataAndType(uri, "video/mp4");
			mActivity.startActivity(i);	
		} else {
			LogUtil.w(LOG_TAG, "Video file not found " + url);
		}
		
		return false;
	}
	
	public String getContentId() {
		String contentId = mViewer.getContentId();
		LogUtil.v(LOG_TAG, "CID=" + contentId);
		return contentId;
	}
	
	public String getDeviceId() {
		String deviceId = mViewer.getDeviceId_2();
		LogUtil.v(LOG_TAG, "DID=" + deviceId);
		return deviceId;
	}
	
	public String getBmovBaseUrl() {
		return "http://media.example/direct/";
	}

    public boolean playBmovVideo(String base, final String filename) {
    	return true;
	}
	
	public boolean openWeb(String base, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(intent);
		return true;
	}
	
	public boolean playAudio(String base, String url, String action) {
		String fullUrl = FileUtil.getAbsoluteUrl(base, url);
		// Audio always gets the auth parameter; unlike playVideo, there is no check for external
		// http URLs.
		fullUrl = appendAuthParam(fullUrl);
		
		try {
			AudioPlayer player = new AudioPlayer(mActivity, fullUrl);
			
			// action is a comma-separated list of codes, each parsed into a RichActionContent that
			// the player runs when playback finishes; for "a,b" both codes are tried, and a code
			// that fails to parse is logged and skipped while the others are kept.
			if (action != null) {
				String[] actions = action.split(",");
				for (String actionCode : actions) {
					try {
						RichActionContent ac = RichActionContent.parse(actionCode);
						player.addFinishAction(ac);
					} catch (Exception e) {
						LogUtil.e(LOG_TAG, "Invalid action given:" + actionCode);
					}
				}
				
				// The finish listener is the page current at this moment, and it is set only when
				// an action string was given.
				player.setFinishActionListener(mViewer.getCurrentPage());
			}
			mViewer.playAudio(player, base);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		return false;
	}
	
	public void didTapBackground() {
		LogUtil.v("Rich", "Did Tap Background.");
		// The options menu has to be opened on the UI thread; runOnUiThread posts the call there,
		// or runs it at once if already on that thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.openOptionsMenu();
			}
		});
	}
}
