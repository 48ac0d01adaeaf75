/*
 * Turns an EPUB page's XHTML into native Android views. The document is parsed with DOM. An
 * optional background image and one RichElement per body child are added as children in z-index
 * order, and popup names are read from a meta tag. Touches go through a GestureDetector whose
 * listener turns flings and taps into page events for the IPageViewListener. Element actions reach
 * onReceiveAction and go to the JavaScript interface from RichContextDelegate. After stop or
 * destroy, actions, touches, popup navigation and text-size changes are ignored.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichContextDelegate;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.rich.view.IPageView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ネイティブのHTMLを解析してViewにするクラス
 *
 */
public class NativePageView extends FrameLayout implements IPageView, INativeObject {

    private static final String LOG_TAG = NativePageView.class.getSimpleName();

    private final IRichEpubFile mEpub;

    private final String mBaseUrl;

    private final IViewerSetting mSetting;

    private final WindowSize  mWindow;

    /**
     * Popup names from the ePub-Option meta tag, in order; their positions are the indexes used by
     * popup navigation. Stays null when the page has no such tag.
     */
    private  String[] mPopups;

    /**
     * Index in mPopups of the open popup, or -1 when none is open; only onOpenedPopup and
     * onClosedPopup change it.
     */
    private int mCurrentPopup = -1;

    /**
     * Child elements in z-index order, kept so that text-size changes can reach every one of them.
     */
    private  ArrayList<RichElement> mElements;

    private IPageViewListener mListener;

    /**
     * Created with no delegate, so only the three overridden callbacks do anything; the same
     * instance is exposed through getGestureListener.
     */
    private PageViewGestureListener mGestureListener = new PageViewGestureListener(null) {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true consumes the down event, which lets this view keep receiving the
            // gesture so that later fling and tap callbacks fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        	LogUtil.v(LOG_TAG, "Fling " + velocityX);

        	if (mListener != null) {
        		// Only horizontal flings faster than 1000 pixels per second turn pages. For
        		// example, velocityX 1500 calls onLeftPageEvent, -1500 calls onRightPageEvent, and
        		// 800 is ignored and returns false.
        		if (Math.abs(velocityX) > 1000) {
        			if (velocityX > 0) {
        			    mListener.onLeftPageEvent();
        			} else {
        			    mListener.onRightPageEvent();
        			}

        			return true;
        		}
        	}

        	return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mListener != null) {
                mListener.onSingleTapEvent();
            }
            // The tap is reported to the listener but is not marked as consumed.
            return false;
        }
    };

    private GestureDetector mDetector = new GestureDetector(mGestureListener);

    private boolean mStopped;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param file アーカイブファイルオブジェクト
     * @param setting　設定
     * @param window 拡大縮小の基準サイズ
     * @param page Epubファイル内のHTMLデータの項目
     * @throws IOException 解析エラー
     * @throws ParserConfigurationException 解析エラー
     * @throws SAXException 解析エラー
     */
    public NativePageView(Context context, IRichEpubFile file, IViewerSetting setting, WindowSize window, Item page) throws IOException, ParserConfigurationException, SAXException {
        super(context);

        // 各種オブジェクトをフィールドに格納
        mEpub   = file;

        // The page's URL becomes the base for resolving the background image, lightboxes, popups
        // and media named in the page.
        mBaseUrl = file.getUrl(page);

        mSetting = setting;

        mWindow = window;

        init();

        parse(file.getInputStream(page));
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param zipper アーカイブファイルオブジェクト
     * @param setting　設定
     * @param window 拡大縮小の基準サイズ
     * @param html　HTMLのデータ
     * @param path Epubファイル内のHTMLデータのパス
     * @throws IOException 解析エラー
     * @throws ParserConfigurationException 解析エラー
     * @throws SAXException 解析エラー
     */
    public NativePageView(Context context, IRichEpubFile zipper, IViewerSetting setting, WindowSize window, String html, String path) throws IOException, ParserConfigurationException, SAXException {
        super(context);

        // 各種オブジェクトをフィールドに格納
        mEpub   = zipper;
        // The caller's path serves as the base URL, so resource names in the HTML are resolved
        // against it.
        mBaseUrl = path;
        mSetting = setting;

        mWindow = window;

        init();

        // The string is encoded with the platform default charset before parsing.
        parse(new ByteArrayInputStream(html.getBytes()));
    }

    /**
     * ViewのLayout設定などの初期化を行う
     */
    private void init() {
        // 背景を白に設定
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * JavascriptInterfaceを呼び出す。捕捉されないExceptionを捕捉する
     *
     * @param filename
     */
    private void openLightbox(String filename) {
        LogUtil.v(LOG_TAG, "open lightbox: " + filename);
        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return;
        }

        try {
			// Exceptions from the JavaScript interface are logged and dropped, so a failed
			// lightbox does not reach the action handler.
			RichContextDelegate.getInstance().getJavascriptInterface().openLightbox(mBaseUrl, filename);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

    }

    /**
     * JavascriptInterfaceを呼び出す。捕捉されないExceptionを捕捉する
     *
     * @param popup
     */
    private void openPopup(String popup) {
        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return;
        }

        String name = popup;
        int index = -1;
        // A value made only of digits is taken as an index into mPopups, and anything else as a
        // popup name.
        if (!popup.matches("^[0-9]+$")) {
            // Name
            for (int i = 0; mPopups != null && i < mPopups.length; i++) {
                // The loop has no break, so the last matching name wins; with mPopups
                // {"a","b","a"}, "a" gives index 2. An unknown name leaves index at -1, and the
                // name is still passed on.
                if (mPopups[i].equals(popup)) {
                    index = i;
                }
            }
        } else {
            // Index
            index = Integer.valueOf(popup);
            // With no popup list, the digits themselves are passed on as the name.
            name = mPopups != null ? mPopups[index] : popup;
        }

        LogUtil.v(LOG_TAG, "open popup (" + index + "): " + name);

        try {
	        RichContextDelegate.getInstance().getJavascriptInterface().openPopup(mBaseUrl, name, index);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
    }

    /**
     * HTMLの解析を行う
     */
    private void parse(InputStream html) throws IOException, ParserConfigurationException, SAXException {
        mElements = new ArrayList<RichElement>();

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.parse(html);

        // Meta情報を取得
        NodeList metas = doc.getElementsByTagName("meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            // Only a meta element named exactly ePub-Option supplies the popup list; if several
            // appear, the last one wins.
            if ("ePub-Option".equals(meta.getAttribute("name"))) {
            	LogUtil.v(LOG_TAG, "epub option = " + meta.getAttribute("content"));
                mPopups = Parser.meta2popups(meta.getAttribute("content"));
            }
        }

        // Body内を取得
        Node body = doc.getElementsByTagName("body").item(0);
		// A page without a body element makes the constructor fail with an unchecked exception.
		if (body == null) {
			throw new RuntimeException("Body is not found");
		}

        // 背景画像があれば表示する
        Map<?, ?> attrs = Parser.attrs2hash(body);
        // The body's option attribute holds JSON, and its background-image entry names a file that
        // is resolved against the base URL.
        HashMap<?, ?> hash = Parser.json2hash((String) attrs.get("option"));
        if (hash.get("background-image") != null) {
            LogUtil.i(LOG_TAG, "background-image = " + (String) hash.get("background-image"));
            InputStream in = mEpub.getResourceProvider().getInputStream(FileUtil.getAbsoluteUrl(mBaseUrl, (String) hash.get("background-image")));

            BackgroundImage background = new BackgroundImage(getContext(), mWindow, in);
            // The background is added before any RichElement, so it is the bottom child and every
            // element draws above it.
            addView(background);
        }

        // 一つ一つのElementをパースしてArrayListに格納
        for (int i = 0; i < body.getChildNodes().getLength(); i++) {
        	Node child = body.getChildNodes().item(i);
			// Nodes for which create returns null are dropped, so mElements holds only the
			// elements that became views.
			RichElement element = RichElement.create(getContext(), this, child);
        	if (element != null) {
        	    element.setListener(this);
        		mElements.add(element);
        	}
        }

        // z-indexでソートする
        Collections.sort(mElements, new Comparator<RichElement>() {

            @Override
            public int compare(RichElement object1, RichElement object2) {
                // Sorts in ascending z-index. Collections.sort is stable, so equal z-index values
                // keep document order: z-index 3, 1, 1 in document order become the two 1s as they
                // were, then 3.
                return object1.getZIndex() - object2.getZIndex();
            }
        });

        // ArrayListを全ての要素を登録する
        for (RichElement e : mElements) {
            // FrameLayout draws later children on top, so adding in sorted order puts higher
            // z-index elements above lower ones.
            addView(e);
        }
    }

    @Override
    public void destroy() {
        // Dropping the listener and setting mStopped makes later gestures and actions have no
        // effect; the child views are not removed here.
        mListener = null;
        mStopped = true;
    }

    /**
     * テキストサイズの変更を実行する
     *
     * @return 実行の成否
     */
    public boolean enlargeTextsize() {
        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return false;
        }

        boolean result = false;
        // The shared setting changes first, and its new size is then applied to every element. The
        // result is true if at least one element reports a change.
        mSetting.enlargeTextSize();
        WebSettings.TextSize textSize= mSetting.getTextSize();
        for (RichElement e : mElements) {
            result |= e.applyTextSize(textSize);
        }
        return result;
    }

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public IRichEpubFile getEpubFile() {
        return mEpub;
    }

    @Override
    public PageViewGestureListener getGestureListener() {
        return mGestureListener;
    }

    @Override
    public IViewerSetting getSetting() {
        return mSetting;
    }

    @Override
    public WindowSize getWindowSize() {
        return mWindow;
    }

    @Override
    public boolean goNextPopup() {
    	LogUtil.mark();

    	if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return false;
        }

    	if (mPopups == null || mCurrentPopup < 0) {
    		LogUtil.w(LOG_TAG, "goNextPopup popup is not opened now");
    		return false;
    	}

    	// 範囲外だとreturn false
    	if (mCurrentPopup >= mPopups.length - 1) {
    		LogUtil.w(LOG_TAG, "goNextPopup last popup");
    		return false;
    	}

    	// 範囲内であれば次のポップアップを開く
    	int next = mCurrentPopup + 1;
    	LogUtil.v(LOG_TAG, "goNextPopup next=" + next + ", max=" + mPopups.length);
    	// With three popups, index 2 is the last, so from 2 this returns false, and from 1 it
    	// opens mPopups[2]. The name goes to openPopup, which maps it back to an index, and
    	// mCurrentPopup changes only when onOpenedPopup later reports the new page.
    	openPopup(mPopups[next]);

    	return true;
    }

    @Override
    public boolean goPrevPopup() {
    	LogUtil.mark();

    	if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return false;
        }

    	if (mPopups == null || mCurrentPopup < 0) {
    		LogUtil.w(LOG_TAG, "goPrevPopup popup is not opened now");
    		return false;
    	}

    	// 最初のポップアップだとreturn false
    	if (mCurrentPopup < 1) {
    		LogUtil.w(LOG_TAG, "goPrevPopup first popup");
    		return false;
    	}

    	// 範囲内であれば前のポップアップを開く
    	int next = mCurrentPopup - 1;
    	LogUtil.v(LOG_TAG, "goPrevPopup next=" + next + ", max=" + mPopups.length);
    	// Index 0 is the first popup, so from index 1 this opens mPopups[0], and from 0 it returns
    	// false.
    	openPopup(mPopups[next]);

    	return true;
    }

    @Override
    public void onClosedPopup() {
    	LogUtil.mark();
    	mCurrentPopup = -1;
    }

    @Override
    public void onOpenedPopup(int page) {
    	LogUtil.v(LOG_TAG, "opened popup " + page);
    	mCurrentPopup = page;
    }

    @Override
    public void onReceiveAction(RichActionContent event) {
        // Each action type carries its target in getFilename: a popup name or index, a lightbox
        // file, a page number, a media file or a web URL.
        LogUtil.v(LOG_TAG, "EVENT RECEIVED " + event.getType());

        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return;
        }

        // イベントの種類によって実行が変わる
        if (event.getType() == RichActionContent.Type.POPUP) {
            // ポップアップを開く
            openPopup(event.getFilename());
        } else if (event.getType() == RichActionContent.Type.LIGHTBOX) {
            // ライトボックスを開く
            openLightbox(event.getFilename());
        } else if (event.getType() == RichActionContent.Type.PAGE) {
            // ページ内リンク
            int page = Integer.parseInt(event.getFilename());
            // The page action's filename is parsed as a decimal page number, and text that is not
            // a number makes parseInt throw NumberFormatException.
            mListener.onGoPageEvent(page);
        } else if (event.getType() == RichActionContent.Type.AUDIO) {
        	// 音声を再生する
        	String filename = event.getFilename();
        	// Audio, video and web actions are passed straight to the JavaScript interface
        	// together with the base URL.
        	RichContextDelegate.getInstance().getJavascriptInterface().playAudio(mBaseUrl, filename, null);
        } else if (event.getType() == RichActionContent.Type.VIDEO) {
        	// 動画を再生する
        	String filename = event.getFilename();
        	RichContextDelegate.getInstance().getJavascriptInterface().playVideo(mBaseUrl, filename);
        } else if (event.getType() == RichActionContent.Type.WEB) {
        	// WEBを開く
        	String url = event.getFilename();
        	RichContextDelegate.getInstance().getJavascriptInterface().openWeb(mBaseUrl, url);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return false;
        }


    	boolean result = false;
        try {
			// Exceptions thrown while detecting gestures are logged, and the event is then
			// reported as not consumed.
			result = mDetector.onTouchEvent(event);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return result;
    }

    /**
     * テキストサイズの変更を実行する
     *
     * @return 実行の成否
     */
    public boolean reduceTextSize() {
        if (mStopped) {
        	LogUtil.v(LOG_TAG, "stopped");
        	return false;
        }

        boolean result = false;
        // Works like enlargeTextsize, except that the shared setting is reduced.
        mSetting.reduceTextSize();
        WebSettings.TextSize textSize= mSetting.getTextSize();
        for (RichElement e : mElements) {
            result |= e.applyTextSize(textSize);
        }
        return result;
    }

    @Override
    public void setEventListener(IPageViewListener listener) {
        mListener = listener;
    }

    @Override
    public void stop() {
    	LogUtil.mark();
    	// Unlike destroy, stop keeps the listener and only sets the stopped flag, and no method
    	// shown clears that flag again.
    	mStopped = true;
    }

	@Override
	public void applySetting(IViewerSetting setting) {
	}

}
