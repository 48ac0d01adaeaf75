/*
 * Wraps a WebView to show EPUB pages from an IComicEpubFile, passing each page through either a
 * comic or a book path. loadUrl reads the page HTML from the EPUB file and classifies it with
 * ComicEpubDecorator, which sets mMediaType and whether the page is in JS mode. It then loads the
 * filtered markup, and shouldInterceptRequest serves resources from the file's resource provider.
 * Taps, flings, keys and pinches become page or frame moves. These are sent to the hosting
 * activity or to the page script through "javascript:" URLs. Script return values come back
 * through alert messages that carry a key for a pending delegate. mUrlFinished, recorded when a
 * load finishes, decides frame mode and whether a neighbouring frame exists.
 */
package jp.co.welvimex.android.epubviewer.libs.shueisha.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerActivity;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.ComicEpubDecorator;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.ComicEpubDecorator.MediaType;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.ComicExtFragmentParser;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.IComicEpubFile;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.TouchPointManager;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.util.OrientationUtil;

/**
 * WebViewのラッパークラス
 */
public class PageView<HOLDER extends Activity & IViewerActivity> extends WebView {
    /**
     * Built during field initialisation after the WebView constructor has run, so each instance
     * logs under its own hash suffix.
     */
    private final String LOG_TAG = "PageView:" + getObjectHash();

    /**
     * Separates the delegate key from the script's return value inside an alert message. For
     * example, key 98765 and result 3 arrive as "98765::3".
     */
    private static final String JS_RESULT_SEPARATOR = "::";

    /**
     * WebviewViewで利用するViewerActivityのブリッジ
     */
    private HOLDER mActivity;

    /**
     * 利用するViewerSettingへのブリッジ
     */
    private IViewerSetting mViewerSetting;

    /**
     * ディスプレイ情報
     */
    private DisplayInfo mDisplayInfo;

    /**
     * 開かれたEPubファイルへのブリッジ
     */
    private IComicEpubFile mEpubFile;

    /**
     * フリック とかタップ判定用
     */
    private GestureDetector mGestureDetector;

    /**
     * タッチポイントコンバート用
     */
    private TouchPointManager mTouchPointManager;

    /**
     * JavaScriptの戻り値を扱うデリゲータ
     */
    private HashMap<String, OnJsResultDelegate> mOnJsResultDelegateList;

    /**
     * Set on every loadUrl call before any check, so it can also hold a javascript: or about:blank
     * string.
     */
    private String mUrl;

    /**
     * URL of the last finished load. ComicExtFragmentParser reads frame mode and neighbouring
     * frames from it, and loadUrl ignores a request for this same URL.
     */
    private String mUrlFinished;

    /**
     * 現在表示しているモード
     * @see MediaType BOOK or COMICのいずれか
     */
    private MediaType mMediaType;

    /**
     * ページがロード完了したか
     */
    private boolean mIsLoadComplete;

    /**
     * 現在のページがJSモード(コミック)か
     */
    private boolean mCurrentPageIsJsMode;

    /**
     * Last single-pointer position, used to compute the drag delta between ACTION_MOVE events in
     * onTouchEvent.
     */
    private float mLastX;

    private float mLastY;

    /**
     * フリック感度
     */
    private static final int PAGE_FLING_LEVEL = 200;

    /**
     * Set from outside through setPageFlipping. While it is true, drags, multi-touch and the next
     * confirmed single tap are not turned into moves.
     */
    private boolean mIsPageFlipping;

    /**
     * コンストラクタ
     * @param activity バインドするスタブとなるActivity
     * @param viewerSetting ViewerSettings
     * @param displayInfo ディスプレイ情報
     * @param epubFile Epubファイル
     */
    public PageView(HOLDER activity, IViewerSetting viewerSetting, DisplayInfo displayInfo, IComicEpubFile epubFile) {
        // By the time this body runs, the field initialisers for LOG_TAG and mScaleDetector have
        // already called getObjectHash and getContext on the constructed view.
        super(activity);
        mOnJsResultDelegateList = new HashMap<String, OnJsResultDelegate>();

        // These must be assigned before init(), because init reads mViewerSetting for the text
        // size and builds the TouchPointManager from mDisplayInfo.
        mActivity = activity;
        mViewerSetting = viewerSetting;
        mDisplayInfo = displayInfo;
        mEpubFile = epubFile;
        init();
        // フォーカス周り
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Passing true clears the disk cache as well as the memory cache, so resources are fetched
        // again for this view.
        clearCache(true);
    }

	/**
	 * JavaScriptのイベントを処理する
	 * @param script JavaScript本体
	 * @return 常にtrue
	 */
    private synchronized boolean execJsEvent(String script) {
        // Goes through the overridden loadUrl, which sends any URL starting with "javascript"
        // straight to the WebView. It always returns true, even when the call fails and the
        // NullPointerException is only logged.
        try {
            LogUtil.v(LOG_TAG, "exec " + script);
            loadUrl("javascript:" + script);
        } catch (NullPointerException e) {
            LogUtil.e(LOG_TAG, "Exception occured : " + e);
        }
        return true;
    }

	/**
	 * JavaScriptのイベントを処理し、処理結果に戻り値を利用するイベントを処理する
	 * @param script JavaScript本体
	 * @param delegate JavaScriptの戻り値を処理させるためのデリゲータ
	 * @return 常にtrue
	 */
    private synchronized boolean execJsEventAndProc(String script, OnJsResultDelegate delegate) {
        // The nanoTime string is the key under which onJsAlert later finds this delegate.
        String uniqueId = Long.toString(System.nanoTime());
        mOnJsResultDelegateList.put(uniqueId, delegate);
        // Wraps the expression in an alert so that its value comes back through onJsAlert. For
        // example, key "123456" and script "f()" become alert('123456::' + f()), and f() returning
        // 1 gives the message "123456::1".
        script = String.format("alert('%s%s' + %s)", uniqueId, JS_RESULT_SEPARATOR, script);
        return execJsEvent(script);
    }

    /**
     * ログタグ用のハッシュ文字列を取得する
     * @return hashCodeの5文字目以降
     */
    private String getObjectHash() {
        // Keeps the decimal hashCode from index 4 onward. For example, 123456789 gives "56789".
        return Integer.toString(hashCode()).substring(4);
    }

    /**
     * 左端までスクロールされていれば左方向への移動を要求する
     * @return 移動を要求した => true
     */
    private boolean goLeft() {
        // 左に遷移
        boolean shouldGoLeft = computeHorizontalScrollOffset() <= 0;
        // A horizontal offset of zero or less means the page is at its left edge. Only then is a
        // move requested, so a zoomed page can still be panned first.
        if (shouldGoLeft) {
            // JSモードかつ縦画面なら次のカットへ、なければ次ページを要求する
            if (mCurrentPageIsJsMode && !OrientationUtil.isLandscape(mActivity)) {
                // In portrait JS mode a left move means the next frame. Script navigation is used
                // while ComicExtFragmentParser finds a next frame in the finished URL; otherwise
                // the activity is asked for the next page.
                LogUtil.v(LOG_TAG, "js mode go next (by flick)");
            	if (ComicExtFragmentParser.hasNext(mUrlFinished)) { // 隣にカットがあるか?
            		execJsEvent("eManga.CurrentViewMoved('NEXT');");
            	} else { // 隣にカットがない => 次ページを要求する
            		mActivity.onNextPageEvent();
            	}
            } else {
            	// 左ページ要求
            	mActivity.onLeftPageEvent();
            }
            // Returning true tells onFling that the gesture was used for navigation.
            return true;
        } else {
            LogUtil.v(LOG_TAG, "should not go left page");
            return false;
        }
    }

    /**
     * 右端までスクロールされていれば右方向への移動を要求する
     * @return 移動を要求した => true
     */
    private boolean goRight() {
        // 右に遷移
        boolean shouldGoRight = computeHorizontalScrollOffset() + computeHorizontalScrollExtent() >= computeHorizontalScrollRange();
        // At the right edge, offset plus extent reaches the range. For example, 480 + 480 >= 960
        // is true, while 200 + 480 is not.
        if (shouldGoRight) {
            // Mirrors goLeft: in portrait JS mode a right move means the previous frame, or the
            // previous page when none remains.
            if (mCurrentPageIsJsMode && !OrientationUtil.isLandscape(mActivity)) {
                LogUtil.v(LOG_TAG, "js mode go prev (by flick)" + mUrl);
            	if (ComicExtFragmentParser.hasPrev(mUrlFinished)) {
            		execJsEvent("eManga.CurrentViewMoved('PREVIOUS');");
            	} else {
                    mActivity.onPrevPageEvent();
                }
            } else {
                mActivity.onRightPageEvent();
            }
            // 画面移動させたため受け取らないことにする
            return true;
        } else {
            LogUtil.v(LOG_TAG, "should not go right page");
            return false;
        }
    }

    /**
     * Unlike goLeft and goRight, this does not check the scroll edge or the orientation. JS mode
     * alone chooses frame navigation over the next page.
     */
    private void goNext() {
        // Used by a confirmed single tap and by the DPAD center and ENTER keys.
        if (mCurrentPageIsJsMode) {
            LogUtil.v(LOG_TAG, "js mode go next");
            // 次のヒットカットがあれば次のヒットカットに遷移させる イベントを渡す
            if (ComicExtFragmentParser.hasNext(mUrlFinished)) {
                execJsEvent("eManga.CurrentViewMoved('NEXT');");
            } else {
                mActivity.onNextPageEvent();
            }
        } else {
            LogUtil.v(LOG_TAG, "normal mode go next page");
            mActivity.onNextPageEvent();
        }
    }

    /**
     * ピンチ値変更イベント受け取り用
     */
    private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    LogUtil.v(LOG_TAG, "ScaleDetector changed:" + detector.getPreviousSpan()
                            + " => " + detector.getCurrentSpan());
                    // Returning false does not apply the scale here. The ratio is reported once,
                    // in onScaleEnd.
                    return false;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    LogUtil.v(LOG_TAG, "ScaleDetector end:" + detector.getPreviousSpan()
                            + " => " + detector.getCurrentSpan());
                    // スケールの変化を通知
                    float scale = detector.getCurrentSpan() / detector.getPreviousSpan();
                    // Reports the ratio of the final span to the previous span. For example, spans
                    // 200 and 300 give 1.5, which the activity handles.
                    mActivity.onScaleChangeEvent(scale);
                }
            });

    /**
     * 初期化
     */
    @SuppressWarnings("unchecked")
    private void init() {
        // Scroll bars and fading edges are turned off so that the page area shows only content.
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // スクロールバーの表示位置と枠の有無
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        // The initial scale is set as a percentage, so 100 starts at 1:1.
        setInitialScale(100);

        WebSettings webSettings = getSettings();
        // JavaScript is required for the eManga calls, for the alert-based result channel and for
        // the book style injection.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(mViewerSetting.getTextSize());
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        // ズーム操作にボタン
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // リフレクションでズームコントロールのフラグを無効化する
        try {
          // After built-in zoom is switched on for pinch support, the private mBuiltInZoomControls
          // field is set back to false by reflection. If the field is missing, the exception is
          // only logged.
          Field zoomField = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
          zoomField.setAccessible(true);
          zoomField.set(webSettings, false);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        LogUtil.v(LOG_TAG, "setOverScrollMode " + Build.VERSION.SDK_INT);
        // setOverScrollMode is looked up on the superclass and called by reflection only on SDK 9
        // and later. Any failure is logged and ignored.
        if (Build.VERSION.SDK_INT >= 9) {
          try {
              Method overScroll = this.getClass().getSuperclass().getDeclaredMethod("setOverScrollMode", Integer.TYPE);
              overScroll.invoke(this, 2);
          } catch (Exception e) {
              LogUtil.dumpStackTrace(LOG_TAG, e);
          }
        }

        // This client sends navigation to the activity, records load state and serves EPUB
        // resources from the file.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.v(LOG_TAG, "LOAD RESOURCE " + url);
                // htmlリソースの読み込みはURL遷移として処理する
                if (url != null && url.contains(".html")) {
                    // Resources whose URL contains ".html" go through the same routing as a link
                    // click.
                    shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.v(LOG_TAG, "LOAD! page finished " + url);
                // Must be set before onPageFinished reaches the activity, because isFrameMode and
                // the neighbour checks read this value.
                mUrlFinished = url;
            	mActivity.onPageFinished();
            	mIsLoadComplete = true;

                // bookタイプの場合、インラインスタイリング適用
                if (mMediaType == MediaType.BOOK) {
                    // 横幅を画面内に収め、リンク色を黒にする
                    String style = "html,body,img{max-width:100%} a{color:black}";
                    // Adds a style element to the head so that content fits the screen width and
                    // links are drawn black. This runs only for BOOK pages.
                    String styleEmbedded = "var tag=document.createElement('style');"
                        + "tag.type='text/css';tag.appendChild(document.createTextNode('"
                        + style + "'));document.getElementsByTagName('head')[0]"
                        + ".appendChild(tag);";
                    loadUrl("javascript:" + styleEmbedded);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.v(LOG_TAG, "START LOAD " + url);
                // Lets isLoadComplete report false until onPageFinished runs again.
                mIsLoadComplete = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.e(LOG_TAG, "onReceivedError " + errorCode + " => " + description);
            }
            
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                    String realm) {
                LogUtil.v(LOG_TAG, "domain :" + host + " with realm = " + realm);

                // Answers only with a username and password already stored for this host and
                // realm. Otherwise the request is only logged.
                String[] up = view.getHttpAuthUsernamePassword(host, realm);
                if (up != null && up.length == 2) {
                    handler.proceed(up[0], up[1]);
                } else {
                    LogUtil.d("LOG_TAG", "Could not find user/pass for domain :" + host + " with realm = " + realm);
                }
            }
            
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtil.v(LOG_TAG, "Scale changed " + oldScale + " => " + newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.d(LOG_TAG, "OVERRIDE LOAD " + url + " / " + getUrl() + ",focus=" + hasFocus());

        // Only a localhost URL that differs from the current one is passed to the activity, whose
        // return value is used. Every other URL returns true, so the WebView does not load it.
        if (url != null && url.startsWith("http://localhost:") && !url.equals(getUrl())) {
          return mActivity.onMovePageEvent(url);
        } else {
          return true;
        }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 本のファイルはプロバイダから直接渡し、パスワードをリクエストに載せない
                String url = request.getUrl().toString();
                // Requests under EpubFile.BASE_URL are answered from the EPUB's resource provider,
                // with a null encoding. Other requests fall through to the default handling.
                if (url.startsWith(EpubFile.BASE_URL)) {
                    try {
                        // If the provider throws FileNotFoundException, the trace is logged and
                        // the default response is used instead.
                        return new WebResourceResponse(mEpubFile.getResourceProvider().getContentType(url), null,
                                mEpubFile.getResourceProvider().getInputStream(url));
                    } catch (FileNotFoundException e) {
                        LogUtil.dumpStackTrace(LOG_TAG, e);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.d("WebView:" + getObjectHash(), sourceID + ":" + lineNumber + " " + message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtil.i(LOG_TAG, "JS Alert " + message);
                
                // alertメッセージからデリゲータのキーと戻り値を取り出す
                String[] jsResult;
                // Only messages that split into exactly two parts are treated as results. A value
                // that itself contains "::" splits into more parts and is not delivered.
                if (message != null && (jsResult = message.split(JS_RESULT_SEPARATOR)).length == 2) {
                    String delegateKey = jsResult[0];
                    String resultValue = jsResult[1];
                    OnJsResultDelegate delegate = mOnJsResultDelegateList.get(delegateKey);
                    if (delegate != null) {
                        LogUtil.d(LOG_TAG, "Do JS Result. result=" + resultValue);
                        delegate.onJsResult(resultValue);
                        // Each delegate is removed after its single delivery, so a repeated alert
                        // with the same key finds nothing.
                        mOnJsResultDelegateList.remove(delegateKey);
                    } else {
                        LogUtil.w(LOG_TAG, "onJsResultDelegate not found");
                    }
                }

                // Cancelling the result and returning true handles the alert without showing a
                // dialog.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsTimeout() {
                LogUtil.e(LOG_TAG, "JS TIMEOUT");
                return true;
            }
        });

        // シングルタップ、ダブルタップ対応ジェスチャーディテクタ
        mGestureDetector = new GestureDetector(mActivity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        LogUtil.v(LOG_TAG, "onDown.");
                        return true;
                    }
                    
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        LogUtil.v(LOG_TAG, String.format("onFling %f, %f", velocityX, velocityY));
                        // Flings navigate only in frame mode and only when the horizontal speed is
                        // greater than the vertical speed.
                        if (isFrameMode() && Math.abs(velocityX) > Math.abs(velocityY)) {
                            // More than 200 pixels per second to the right moves left. For
                            // example, velocityX 350 with velocityY 100 calls goLeft. A speed of
                            // 150 in either direction does nothing and returns false.
                            if (velocityX > PAGE_FLING_LEVEL) {
                                if (goLeft()) {
                                    return true;
                                }
                            } else if (velocityX < -PAGE_FLING_LEVEL) {
                                if (goRight()) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        LogUtil.v(LOG_TAG, "onDoubleTap x=" + e.getX() + ", y=" + e.getY());
                        // ダブルタップ時はフレームモードとビューワ機能切替
                        // コミックの場合
                        if (mMediaType == MediaType.COMIC) {
                            // Frame mode exists only for COMIC pages in portrait. In landscape the
                            // double tap is not consumed.
                            if (OrientationUtil.isLandscape(mActivity)) {
                                // 縦画面のみフレームモードに対応している
                                return false;
                            } else if (isFrameMode()) {
                                // フレーム解除
                                mEpubFile.setFrameMode(false);
                                mActivity.setFrameMode(PageView.this, false);
                                execJsEvent("eManga.ViewModeChanged('S')");
                                mActivity.showProgress();
                            } else {
                                // 座標をWebに変換させる
                                final int x = (int) mTouchPointManager.getConvertedX(e.getX());
                                // Screen coordinates are converted by TouchPointManager into page
                                // coordinates before they are sent to the script.
                                final int y = (int) mTouchPointManager.getConvertedY(e.getY());
                                LogUtil.v(LOG_TAG, "converted position x=" + x + ", y=" + y);
                                // Asks the page whether a frame lies at the point. The answer
                                // arrives later through onJsAlert, so frame mode is switched on
                                // only after the script replies.
                                execJsEventAndProc(String.format("eManga.existFrameByPosition(%d, %d)", x, y),
                                        new OnJsResultDelegate() {
                                    @Override
                                    public boolean onJsResult(String result) {
                                        // A result of "null" or "0" means no frame at the point,
                                        // and the mode stays unchanged.
                                        if ("null".equals(result) || "0".equals(result)) {
                                            LogUtil.i(LOG_TAG, "No frame hit");
                                            return true;
                                        }
                                        try {
                                            // モード切替(ファイルに対して変更を反映させる)
                                            mEpubFile.setFrameMode(true);
                                            // Follows the same order as setFrameMode: EPUB file,
                                            // then activity, then script, then progress. The scale
                                            // reset is added here before the script call.
                                            mActivity.setFrameMode(PageView.this, true);
                                            resetScaleDefault();
                                            execJsEvent(String.format("eManga.ViewModeChanged(%d, %d)", x, y));
                                            mActivity.showProgress();
                                        } catch (Exception e) {
                                            LogUtil.dumpStackTrace(LOG_TAG, e);
                                        }
                                        return true;
                                    }
                                });
                            }
                        } else if (mMediaType == MediaType.BOOK){ // BookならFontSizeを弄る
                            toggleTextSizeWithDoubleTap();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        LogUtil.v(LOG_TAG, "onSingleTapConfirmed");
                        // The first confirmed tap after a flip clears the flag and is not turned
                        // into a move.
                        if (mIsPageFlipping) {
                            mIsPageFlipping = false;
                            return false;
                        }
                        // ページタップ時は次ページを要求する
                        goNext();
                        // イベントを消費する
                        return true;
                    }
                });

        // 座標コンバート用にHTML補正値を保持
        mTouchPointManager = new TouchPointManager(this, mDisplayInfo);
    }

    /**
     * Webビューで利用するのに適したHTMLに変換する
     * @param input 元のHTML
     * @param uri HTMLのURL
     * @return 変換後のHTML
     */
    private String preprocessHtml(String input, String uri) {
        // 処理
        String filtered = input;
        // The media type is read from the HTML content itself. This also sets the JS-mode flag
        // used by the navigation methods.
        mMediaType = ComicEpubDecorator.detectMediaType(input);
        if (mMediaType == MediaType.COMIC) {
            LogUtil.v(LOG_TAG, "detect mode => COMIC");
            // COMIC pages get the common filter followed by the comic filter, both with access to
            // the EPUB file and display information.
            mCurrentPageIsJsMode = true;
            filtered = ComicEpubDecorator.filterCommon(input);
            filtered = ComicEpubDecorator.filterComic(filtered, mEpubFile, mDisplayInfo);
            // The comic background is opaque black and the book background is opaque white, in
            // ARGB.
            setBackgroundColor(0xFF000000);
        } else {
            LogUtil.v(LOG_TAG, "detect mode => BOOK");
            mCurrentPageIsJsMode = false;
            filtered = ComicEpubDecorator.filterCommon(input);
            filtered = ComicEpubDecorator.filterBook(filtered, mEpubFile, mDisplayInfo);
            setBackgroundColor(0xFFFFFFFF);
        }
        return filtered;
    }

    /**
     * Switches between two sizes only. SMALLEST, SMALLER and NORMAL become LARGEST, and anything
     * else becomes NORMAL.
     */
    private void toggleTextSizeWithDoubleTap() {
        TextSize textSize = null;
        switch (getSettings().getTextSize()) {
        case SMALLEST:
        case SMALLER:
        case NORMAL:
            textSize = TextSize.LARGEST;
            break;
        case LARGER:
        case LARGEST:
        default:
            textSize = TextSize.NORMAL;
        }
        // The new size is not set here. The activity receives it and is expected to apply it, for
        // example through applySetting.
        mActivity.onTextSizeChangeEvent(textSize);
    }

    /**
     * 与えられた設定値からブリッジを更新する
     * @param settings 設定値読み込み元
     */
    public void applySetting(IViewerSetting settings) {
        LogUtil.v("PV", "Appl Stgs.");
        // Only the text size is taken from the settings.
        setTextSize(settings.getTextSize());
    }

    /**
     * Webビュー内で左にスクロール可能かどうか
     * @return 可能 => true
     */
    public boolean canScrollLeft() {
        int scrollLeft = computeHorizontalScrollOffset();
        int panelWidth = computeHorizontalScrollExtent();
        int doc = computeHorizontalScrollRange();
        // True while the offset is greater than zero, which is the opposite of the left-edge test
        // in goLeft.
        return scrollLeft > 0;
    }
    
    /**
     * Webビュー内で右にスクロール可能かどうか
     * @return 可能 => true
     */
    public boolean canScrollRight() {
        int scrollLeft = computeHorizontalScrollOffset();
        int panelWidth = computeHorizontalScrollExtent();
        int doc = computeHorizontalScrollRange();
        // For example, offset 200, extent 480 and range 960 give 680 < 960, so the view can still
        // scroll right.
        return scrollLeft + panelWidth < doc;
    }

    /**
     * Activityからののバインド解除
     */
    @Override
    public void destroy() {
        LogUtil.v(LOG_TAG, "destroy() url=" + mUrl);
        // The clients are removed first, so callbacks that arrive late do not reach the activity
        // fields nulled just below.
        setWebChromeClient(null);
        setWebViewClient(null);

        // After this point, any method that uses these fields must not be called.
        mViewerSetting = null;
        mActivity = null;
        mEpubFile = null;
        mDisplayInfo = null;

        try {
            // WebView.onPause is called by reflection before super.destroy. If it fails, the
            // failure is only logged.
            WebView.class.getDeclaredMethod("onPause").invoke(this);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        super.destroy();
    }

    /**
     * キーイベント受け取り時
     * @param event キーイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.v(LOG_TAG, "dispathKeyEvent:" + event.getKeyCode() + "," + event.getAction());
        // Only key-down events are mapped to moves. Every event, mapped or not, is still passed to
        // the WebView.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    goLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    goRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    goNext();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN: // 進む
                    mActivity.onNextPageEvent();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    goNext();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP: // 戻る
                    mActivity.onPrevPageEvent();
                    break;
            }
        }
        // Because super also receives the key, the WebView can handle the same key press on its
        // own.
        return super.dispatchKeyEvent(event);
    }

    /**
     * デフォルトのピンチ値を取得する(1.0スタートとかではないので注意)
     * @return デフォルトのピンチ値
     */
    public float getDefaultScale() {
        // Comes from TouchPointManager and is used as the lower bound that onTouchEvent restores
        // after a gesture.
        return mTouchPointManager.getDefaultScale();
    }

    /**
     * バインドするEpubファイルオブジェクトを取得する
     * @return Epubファイル
     */
    public IComicEpubFile getEpubFile() {
        return mEpubFile;
    }

    /**
     * 最後にロード指示されたURLを取得する
     * @return URL
     */
    public String getUrlLoading() {
        return mUrl;
    }

    public boolean isFrameMode() {
        if (mMediaType == MediaType.COMIC) {
            // Frame mode is true only for COMIC pages whose finished URL the parser reads as being
            // in frame mode.
            return ComicExtFragmentParser.isFrameMode(mUrlFinished);
        } else {
            return false;
        }
    }

    public boolean isLoadComplete() {
        return mIsLoadComplete;
    }

    /**
     * URLを指定して読み込ませる
     */
    @Override
    public void loadUrl(String url) {
        LogUtil.v(LOG_TAG, "loadUrl() " + url);
        // Recorded before the early returns, so getUrlLoading reports every request.
        mUrl = url;
        // A null URL, a blank page or the page already finished are ignored and do not restart
        // loading.
        if (url == null || url.equals("about:blank") || url.equals(mUrlFinished)) {
            return;
        }

        // Script URLs go straight to the WebView. They do not reset mIsLoadComplete and do not
        // touch the media type.
        if (url.startsWith("javascript")) {
            super.loadUrl(url);
            return;
        }
        
        // Cleared before filtering, so isLoadComplete stays false until onPageFinished for the new
        // page.
        mIsLoadComplete = false;
        // フィルターをかけてロードする
        if (url.contains(".xhtml")) {
            try {
                // super.loadUrl is used so that the blank page skips the early return above. It
                // clears the view before the filtered data is loaded.
                super.loadUrl("about:blank");
                // 画像や表示ステータスなど調整
                String filtered = preprocessHtml(mEpubFile.getHtml(url), url);
                LogUtil.v(LOG_TAG, "loadUrl() override filtering url");
                // Uses the original URL as the base, so relative resources resolve under it and
                // are served by shouldInterceptRequest.
                loadDataWithBaseURL(url, filtered, "application/xhtml+xml", "utf-8", null);
                return;
            } catch (Exception e) {
                LogUtil.dumpStackTrace(LOG_TAG, e);
            }
        }
        // Reached for URLs without ".xhtml", and also when reading or filtering the XHTML threw an
        // exception.
        super.loadUrl(url);
    }

    /**
     * ページの描画を指示する
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 再描画処理を強制
        try {
            // After each normal draw, contentDraw is called by reflection on the private
            // WebViewCore object. If any lookup fails, the exception is only logged.
            Field f = WebView.class.getDeclaredField("mWebViewCore");
            Class<?> WebViewCore = Class.forName("android.webkit.WebViewCore");
            Method contentDraw = WebViewCore.getDeclaredMethod("contentDraw");
            f.setAccessible(true);
            contentDraw.setAccessible(true);
            contentDraw.invoke(f.get(this));
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    /**
     * タッチイベント(ピンチイベントとかを処理する部分)
     * @param event MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // スワイプ処理でスクロール不能ならタッチイベントを渡さない
        if (!isFrameMode()) {
            // Outside frame mode, the first finger's position is recorded on down and up so that
            // the next move delta starts from it.
            if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastX = event.getX();
                mLastY = event.getY();
            }
            if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
                mLastX = event.getX();
                mLastY = event.getY();
            }
            // On a single-finger move, the delta from the last position is computed and the
            // position is then updated.
            if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
                final float dx = event.getX() - mLastX;
                final float dy = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                // While a page flip is running, returning false keeps the move from both the
                // detector and the WebView.
                if (mIsPageFlipping) {
                    return false;
                }
                // A mainly horizontal drag that cannot scroll further is held back. For example,
                // dx 12, dy 3 at offset 0 returns false.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && !canScrollLeft()) {
                        return false;
                    } else if (dx < 0 && !canScrollRight()) {
                        return false;
                    }
                }
                LogUtil.v(LOG_TAG, "DX=" + dx + ",DY=" + dy);
            }
        }
        // 画面タッチが1つの時はこっちにわたす
        if (event.getPointerCount() == 1) {
            // A single pointer feeds both the gesture detector, for taps and flings, and the
            // WebView, for scrolling.
            mGestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
        } else if (isFrameMode()){
            // フレームモード時にピンチイン、ピンチアウトは処理しない
            LogUtil.v(LOG_TAG, "ignore multi touch event(frame mode)");
        } else if (mIsPageFlipping) {
            LogUtil.v(LOG_TAG, "ignore multi touch event(page flipping)");
        } else if (mMediaType != MediaType.COMIC) {
            // Pinches on non-comic pages go only to the scale detector, which reports the ratio to
            // the activity. COMIC pages let the WebView zoom directly.
            mScaleDetector.onTouchEvent(event);
        } else {
            super.onTouchEvent(event);
        }

        // After each release, a scale below the default is restored. The method then reports the
        // event as consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtil.v(LOG_TAG, "SCALE = " + getScale());
            if (getScale() < mTouchPointManager.getDefaultScale()) {
                resetScaleDefault();
            }
        }
        return true;
    }

    /**
     * スケール値を開始時に戻す
     */
    public void resetScaleDefault() {
        // Zooms back to the default scale from TouchPointManager, using private WebView members
        // reached by reflection.
        final float defaultScale = mTouchPointManager.getDefaultScale();
        LogUtil.i(LOG_TAG, "scale reset " + getScale() + " to " + defaultScale);

        // リフレクションでいじくる パターン
        try {
            // 縮小しすぎている場合はズームインで戻す
            while (getScale() <= 0.6f) {
                // Zooms in step by step while the scale is at or below 0.6. The loop stops when
                // zoomIn fails or the scale does not rise.
                float lastScale = getScale();
                if (!zoomIn() || getScale() <= lastScale) {
                    break;
                }
            }

            // 内部のスケール値を直接書き換える
            Field actualScale = WebView.class.getDeclaredField("mActualScale");
            // The stored scale is written as default plus 1e-5 before zooming to the default. For
            // example, default 1.5 stores 1.50001, then zooms to 1.5.
            actualScale.setAccessible(true);
            actualScale.setFloat(this, new Float(defaultScale + 1e-5));

            // 指定スケールでズームさせる
            Method zwp = WebView.class.getDeclaredMethod("zoomWithPreview", Float.TYPE, Boolean.TYPE);
            zwp.setAccessible(true);
            // The second argument is the boolean required by the zoomWithPreview signature that
            // was looked up.
            zwp.invoke(this, defaultScale, true);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    /**
     * フレームモードに変更する
     */
    public boolean setFrameMode(boolean frameMode) {
        // ランドスケープ時のFrameModeは禁止
        if (mDisplayInfo.isLandscape && frameMode) {
            // Asking for frame mode while mDisplayInfo reports landscape throws. Leaving frame
            // mode is allowed in any orientation.
            throw new IllegalStateException("Frame mode is not supported in landscape");
        }
        // Returns false without side effects when the requested mode is already in effect, as
        // judged from the finished URL.
        if (isFrameMode() == frameMode) {
            return false;
        }
        
        // The EPUB file, the activity and the page script are all updated, in that order. The
        // script receives "F" for frame mode or "S" otherwise.
        mEpubFile.setFrameMode(frameMode);
        mActivity.setFrameMode(this, frameMode);

        execJsEvent(String.format("eManga.ViewModeChanged('%s')", frameMode ? "F" : "S"));

        mActivity.showProgress();
        return true;
    }

    public void setPageFlipping(boolean isFlipping) {
        // When a flip ends, a synthetic ACTION_CANCEL is passed through onTouchEvent while the
        // flag is still true. This ends any gesture begun before the flip.
        if (mIsPageFlipping == true && isFlipping == false) {
            // フリップ終了時にタッチ操作をキャンセルする
            onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        mIsPageFlipping = isFlipping;
    }

    /**
     * 設定ファイルのテキストサイズを反映させる
     * @param textSize 新しいテキストサイズ
     */
    public void setTextSize(TextSize textSize) {
        // Changes only this view's WebSettings. The stored viewer setting is not written here.
        getSettings().setTextSize(textSize);
        LogUtil.v("PV", "set txt size.");
    }

    /**
     * JavaScriptの戻り値を扱うデリゲータ
     * @see OnJsResultDelegate#onJsResult 戻り値の処理を行うメソッド
     *
     */
    private interface OnJsResultDelegate {
        /**
         * JavaScriptの戻り値を処理するメソッド
         * @param result JavaScriptの戻り値
         * @return 処理結果 true => 成功, false => 失敗
         */
        public boolean onJsResult(String result);
    }
}
