/*
 * Shows one EPUB page in a WebView and turns user gestures and page scripts into page-navigation
 * calls on an IPageViewListener. A page comes either from an HTML string with a base URL or from
 * the URL of an EPUB item, and any request under EpubFile.BASE_URL is answered straight from the
 * book's ResourceProvider. Horizontal flings faster than 1000 px/s become left or right page
 * events, and PAGE actions from the rich-content script become go-to-page events. Text size lives
 * in the shared IViewerSetting and is reapplied to the WebView settings on each change. stop()
 * marks the view stopped and swaps in a dummy JavaScript interface, and destroy() also drops the
 * listener.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.FileNotFoundException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;
import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichContextDelegate;
import jp.co.welvimex.android.epubviewer.libs.rich.view.IPageView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class WebPageView extends WebView implements IPageView {
  private static final String LOG_TAG = WebPageView.class.getSimpleName();
  private IPageViewListener mListener;

  /** 終了処理に入っていることを表すフラグ */
  private boolean mStopped;
  private GestureDetector mDetector;
  private final IViewerSetting mSetting;

  public WebPageView(Context context, IRichEpubFile epub, IViewerSetting setting, String data, String baseUrl) {
    super(context);
    // velocityX is signed: a positive value means the finger moved right. For example, 1500 fires
    // onLeftPageEvent, -1500 fires onRightPageEvent, and 800 is not consumed. The same listener is
    // built in both constructors.
    mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG, "Fling " + velocityX);
        if (mListener != null) {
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
    });
    // Must be assigned before init(), which reads the text size from mSetting.
    mSetting = setting;
    init(epub.getResourceProvider());
    // Null MIME type and encoding leave the WebView's defaults in place, so data is treated as
    // HTML.
    loadDataWithBaseURL(baseUrl, data, null, null, null);
  }

  public WebPageView(Context context, IRichEpubFile epub, IViewerSetting setting, Item item) {
    super(context);
    mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG, "Fling " + velocityX);
        if (mListener != null) {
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
    });
    mSetting = setting;
    init(epub.getResourceProvider());
    loadUrl(epub.getUrl(item));
  }

  /**
   * A javascript: URL runs the script in the page already loaded instead of navigating away.
   */
  private void executeJs(String js) {
    LogUtil.v(LOG_TAG, "ExecJS " + js);
    loadUrl("javascript:" + js);
  }

  private void init(final ResourceProvider provider) {
    // true also clears disk-cached files, so book resources are always fetched through the
    // interceptor below.
    clearCache(true);

    setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    setVerticalFadingEdgeEnabled(false);
    setHorizontalFadingEdgeEnabled(false);
    // 100 means 100% scale; zoom is disabled below, so the page stays at this scale.
    setInitialScale(100);
    setScrollContainer(false);

    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setPluginState(WebSettings.PluginState.OFF);
    settings.setSupportZoom(false);
    settings.setTextSize(mSetting.getTextSize());
    setWebViewClient(new WebViewClient() {

      @Override
      public void onLoadResource(WebView view, String url) {
        LogUtil.v(LOG_TAG, "LOAD RESOURCE " + url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.v(LOG_TAG, "LOAD! page finished " + url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.v(LOG_TAG, "START LOAD " + url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e(LOG_TAG, "onReceivedError " + errorCode + " => " + description);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(LOG_TAG, "OVERRIDE LOAD " + url + " / " + getUrl());
        // Returning true cancels every navigation the page starts itself, such as a tapped link.
        return true;
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The book's files come straight from the provider, so no request carries its password
        String url = request.getUrl().toString();
        // Only book URLs are served from the provider, with its content type and no encoding. A
        // missing file is logged and falls through to the default loading, like any other URL.
        if (url.startsWith(EpubFile.BASE_URL)) {
          try {
            return new WebResourceResponse(provider.getContentType(url), null, provider.getInputStream(url));
          } catch (FileNotFoundException e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
          }
        }
        return super.shouldInterceptRequest(view, request);
      }
    });
    setWebChromeClient(new WebChromeClient() {

      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
          Toast.makeText(getContext(), "Alert:" + message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          // ignore
        }
        // After the toast, false leaves the dialog to the WebView's default handling. The same
        // applies to confirm and prompt below.
        return false;
      }

      @Override
      public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;
      }

      @Override
      @Deprecated
      public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogUtil.v("WebConsole", message);
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
          Toast.makeText(getContext(), "Confirm:" + message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          // ignore
        }
        return false;
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
          Toast.makeText(getContext(), "Prompt:" + message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          // ignore
        }
        return false;
      }

      @Override
      public boolean onJsTimeout() {
        LogUtil.w("WebConsole", "JS TimeOut");
        return true;
      }

      @Override
      public void onGeolocationPermissionsHidePrompt() {
        // ハンドリングしなくてよい
      }
    });
    // Exposes the shared rich-content bridge to page scripts; stop() later replaces it under the
    // same name with a dummy.
    addJavascriptInterface(RichContextDelegate.getInstance().getJavascriptInterface(), RichContextDelegate.getJavascriptInterfaceName());
  }

  @Override
  public void applySetting(IViewerSetting setting) {
    LogUtil.v("PV", "Appl Stgs.");
    // Uses the passed setting only; mSetting is not updated, so a later enlarge or reduce starts
    // from mSetting's size.
    setTextSize(setting.getTextSize());
  }

  @Override
  public void destroy() {
    mListener = null;
    // Cleared before super.destroy() so touch and action callbacks arriving during teardown find
    // no listener.
    mStopped = true;

    super.destroy();
  }

  public boolean enlargeTextSize() {
    // Changes the shared setting first, then copies its new size into this WebView. Always reports
    // success.
    mSetting.enlargeTextSize();
    getSettings().setTextSize(mSetting.getTextSize());
    return true;
  }

  @Override
  public boolean goNextPopup() {
    // Moves the page's popup forward in script; the result comes back asynchronously, so this
    // returns false.
    executeJs("RCContext.Popup.Next();");

    return false;
  }

  @Override
  public boolean goPrevPopup() {
    executeJs("RCContext.Popup.Previous();");

    return false;
  }

  @Override
  public void onClosedPopup() {
  }

  @Override
  public void onOpenedPopup(int allCount) {
  }

  @Override
  public void onReceiveAction(RichActionContent action) {
    // For PAGE actions the filename holds the target page number.
    LogUtil.v(LOG_TAG, "Receive action:" + action.getType() + ":" + action.getFilename());
    if (mListener != null) {
      if (action.getType() == RichActionContent.Type.PAGE) {
        try {
          // For example, "12" calls onGoPageEvent(12). A non-numeric value throws
          // NumberFormatException, which is logged and ignored.
          final int pageNo = Integer.parseInt(action.getFilename());
          mListener.onGoPageEvent(pageNo);
        } catch (Exception e) {
          LogUtil.dumpStackTrace(LOG_TAG, e);
        }
      }
    } else {
      LogUtil.w(LOG_TAG, "listener is null");
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees every event, even after stop(), so flings still reach the listener until
    // destroy() clears it.
    mDetector.onTouchEvent(MotionEvent.obtain(event));
    if (mStopped)
      return false;
    return super.onTouchEvent(event);
  }

  public boolean reduceTextSize() {
    mSetting.reduceTextSize();
    getSettings().setTextSize(mSetting.getTextSize());
    return true;
  }

  @Override
  public void setEventListener(IPageViewListener listener) {
    mListener = listener;
  }

  public void setTextSize(WebSettings.TextSize textSize) {
    getSettings().setTextSize(textSize);
    LogUtil.v("PV", "set txt size.");
  }

  @Override
  public void stop() {
    LogUtil.mark();
    mStopped = true;
    // Replaces the bridge object so page scripts that are still running stop reaching the real
    // delegate.
    addJavascriptInterface(RichContextDelegate.getInstance().getDummyJavascriptInterface(), RichContextDelegate.getJavascriptInterfaceName());
  }
}
