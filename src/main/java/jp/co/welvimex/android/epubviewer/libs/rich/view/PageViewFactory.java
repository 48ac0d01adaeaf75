/*
 * Chooses between a NativePageView and a WebPageView for one EPUB item and attaches the listener
 * to it. An item gets a native view only when allWebView is false and the epub reports native
 * support for it; otherwise it gets a web view. The first createView takes a Page, rejects spreads
 * and uses the page's single item. The second takes a spine id and preloaded contents, and
 * consults the item only to make the native-or-web choice.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import android.content.Context;
import android.view.View;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview.NativePageView;
import jp.co.welvimex.android.epubviewer.libs.rich.view.webview.WebPageView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.xml.sax.SAXException;

public class PageViewFactory {

    /**
     * A mutable static shared by the whole process; setting it to true makes every later
     * createView build web views.
     */
    public static boolean allWebView = false;

    private static boolean isSupportNativeView(IRichEpubFile epub, Item item) {
        LogUtil.v("check support native view", item.getHref());
        if (allWebView) {
            return false;
        }
        return epub.isSupportedByNative(item);
    }

    public static View createView(Context context, IRichEpubFile epub, IPageViewListener listener,
            IViewerSetting epubSetting, WindowSize windowSize, Page page) throws IOException,
            ParserConfigurationException, SAXException {

        // Checked before getSingleItem so that spread pages fail with a clear message.
        if (page.isSpread()) {
            throw new RuntimeException("Spread page is not supported");
        }
        Item item = page.getSingleItem();

        if (isSupportNativeView(epub, item)) {

            // Only the native view receives the WindowSize; the web view is built without it.
            NativePageView view = new NativePageView(context, epub, epubSetting, windowSize, item);
            view.setEventListener(listener);
            return view;
        } else {
            WebPageView view = new WebPageView(context, epub, epubSetting, item);
            view.setEventListener(listener);
            return view;
        }
    }

    public static View createView(Context context, IRichEpubFile epub, IPageViewListener listener,
            IViewerSetting epubSetting, WindowSize mWindowSize, String spineId, Item item, String contents)
            throws IOException, ParserConfigurationException, SAXException {

        // The item only decides the view type; the page content comes from contents and spineId.
        if (isSupportNativeView(epub, item)) {

            NativePageView view = new NativePageView(context, epub, epubSetting, mWindowSize, spineId, contents);
            view.setEventListener(listener);
            return view;
        } else {
            WebPageView view = new WebPageView(context, epub, epubSetting, spineId, contents);
            view.setEventListener(listener);
            return view;
        }
    }
}
