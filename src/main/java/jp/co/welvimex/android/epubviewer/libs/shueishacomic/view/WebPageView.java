/*
 * Shows a book page in a WebView inset by a padding and draws a fading shadow around it. Requests
 * under the book's base URL are answered from the ResourceProvider passed to the constructor, and
 * all other requests get the WebView's default handling. The view intercepts every touch and hands
 * it to an optional GestureDetector, so the WebView itself never gets touch input. The WebView is
 * positioned and added on the first draw, not in onLayout.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileNotFoundException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.ResourceProvider;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class WebPageView extends ViewGroup {

    private GestureDetector mGestureDetector;

    private WebView mWebView;

    /**
     * Inset in pixels on each side; the constructor sets 10 for both.
     */
    private float mWidthPadding;

    private float mHeightPadding;

    public WebPageView(Context context, final ResourceProvider provider) {
        super(context);
        setWidthPadding(10);
        setHeightPadding(10);

        setBackgroundColor(Color.WHITE);

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        // Scripts run, and the page cannot be zoomed by the user.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setSupportZoom(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The book's files come straight from the provider, so no request carries its password
                String url = request.getUrl().toString();
                // Only book URLs are served from the provider, with a null encoding. A missing
                // file is logged and falls through to default handling.
                if (url.startsWith(EpubFile.BASE_URL)) {
                    try {
                        return new WebResourceResponse(provider.getContentType(url), null, provider.getInputStream(url));
                    } catch (FileNotFoundException e) {
                        LogUtil.dumpStackTrace("WebPageView", e);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    public float getHeightPadding() {
        return mHeightPadding;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public float getWidthPadding() {
        return mWidthPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int ww;
        int wh;
        // The WebView is laid out and added only once, on the first draw. Its right and bottom
        // edges are width minus padding and height minus padding, and later size changes do not
        // move it.
        if (getChildCount() == 0) {
            ww = getWidth() - (int) getWidthPadding();
            wh = getHeight() - (int) getHeightPadding();
            mWebView.layout((int) mWidthPadding, (int) mHeightPadding, ww, wh);
            addView(mWebView);
        }

        int alpha = 255;
        int i = 0;
        // Inner area inside both paddings; a width of 1080 with padding 10 gives 1060.
        int width = getWidth() - (int) mWidthPadding * 2;
        int height = getHeight() - (int) mHeightPadding * 2;

        // Fading shadow border: one-pixel frame per step, growing outward while alpha decays
        while (alpha > 1) {
            Paint p = new Paint();
            p.setColor(Color.argb(alpha, 0, 0, 0));
            // Top edge of ring i; the next three calls draw the right, bottom and left edges one
            // pixel thick.
            canvas.drawRect(-i + mWidthPadding, -i + mHeightPadding, width + i + mWidthPadding, -i + 1 + mHeightPadding,
                    p);
            canvas.drawRect(width + i + mWidthPadding, -i + mHeightPadding, width + i + 1 + mWidthPadding, height + i
                    + mHeightPadding, p);
            canvas.drawRect(-i + mWidthPadding, height + i + mHeightPadding, width + i + mWidthPadding, height + i + 1
                    + mHeightPadding, p);
            canvas.drawRect(-i + mWidthPadding, -i + mHeightPadding, -i + 1 + mWidthPadding, height + i + mHeightPadding,
                    p);

            alpha = (int) (alpha * 0.85);
            i++;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch stops here, so the WebView never handles scrolling or links by touch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.v("WebPageView", "onTouchEvent");
        // With no detector, false is returned and the touch is not consumed.
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            LogUtil.v("WebPageView", "mGestureDetector is null");
        }
        return false;
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
    }

    /**
     * May be null, in which case touches are logged and not consumed.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setHeightPadding(float heightPadding) {
        mHeightPadding = heightPadding;
    }

    public void setWidthPadding(float widthPadding) {
        mWidthPadding = widthPadding;
    }
}
