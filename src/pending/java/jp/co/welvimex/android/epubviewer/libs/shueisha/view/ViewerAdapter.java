/*
 * Supplies one PageView per EPUB page to an Android adapter-backed widget, mapping adapter
 * positions to page indices so right-to-left books run in reverse order. getView reuses a recycled
 * PageView when one is passed in, otherwise builds one sized to the display, and loads a URL only
 * when the view is not already loading that page. searchUrlIndex works the other way, from a URL
 * back to a page index.
 */
package jp.co.welvimex.android.epubviewer.libs.shueisha.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerActivity;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.IComicEpubFile;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class ViewerAdapter<HOLDER extends Activity & IViewerActivity> extends BaseAdapter {
    private static final String LOG_TAG = "ViewerAdapter";

    private final HOLDER mViewer;
    private final IComicEpubFile mEpubFile;
    private final IViewerSetting mViewerSetting;
    private final DisplayInfo mDisplayInfo;
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Read once in the constructor, so a later change in the file's page count is not reflected in
     * getCount or the RTL mapping.
     */
    private final int mMaxPage;

    public ViewerAdapter(IComicEpubFile comicEpubFile, HOLDER viewer, IViewerSetting viewerSetting, DisplayInfo displayInfo) {
        mEpubFile = comicEpubFile;
        mViewer = viewer;
        mViewerSetting = viewerSetting;
        mDisplayInfo = displayInfo;

        mLayoutParams = new ViewGroup.LayoutParams(mDisplayInfo.widthPixels, mDisplayInfo.heightPixels);

        mMaxPage = mEpubFile.getPageCount();
    }

    public int getCount() {
        return mMaxPage;
    }

    public Object getItem(int position) {
        LogUtil.v(LOG_TAG, "start getItem position=" + position);
        return position;
    }

    public long getItemId(int position) {
        LogUtil.v(LOG_TAG, "start getItemId position=" + position);
        return position;
    }

    public String getItemUrl(int position) {
        int index = positionToPage(position);
        return mEpubFile.getPageUrl(index);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
    	// The cast assumes every recycled view handed back was created by this adapter.
    	PageView pageView = (PageView) convertView;
        if (pageView == null) {
            LogUtil.i(LOG_TAG, "getView: Create view at " + position);
            pageView = new PageView(mViewer, mViewerSetting, mDisplayInfo, mEpubFile);
            pageView.setLayoutParams(mLayoutParams);
        }

        int pageIndex = positionToPage(position);
        String url = mEpubFile.getPageUrl(pageIndex);
        // Skipping the load when the URL matches avoids reloading the same page each time the
        // widget rebinds the view.
        if (!(url.equals(pageView.getUrlLoading()))) {
            LogUtil.v(LOG_TAG, "getView: Load url position=" + position + ", url=" + url);
            pageView.loadUrl(url);
        }
        

       
        
        return pageView;
    }

    public int pageToPosition(int page) {
        // The RTL mapping is its own inverse, so one formula converts in both directions.
        return positionToPage(page);
    }

    public int positionToPage(int position) {
    	if (mEpubFile.isRTL()) {
    		// With 10 pages, position 0 maps to page 9 and position 9 to page 0.
    		return mMaxPage - position - 1;
    	} 
        return position;
    }

    public int searchUrlIndex(String url) {
        LogUtil.v(LOG_TAG, "searchUrlIndex:" + url );

        // Query and fragment are cut off so that, for example, "p3.xhtml#top" can match a page URL
        // "p3.xhtml".
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf('?'));
        }

        if (url.contains("#")) {
            url = url.substring(0, url.indexOf("#"));
        }


        // The returned index is a page index, not an adapter position. A match in either direction
        // counts, the first matching page wins, and -1 means no page matched.
        for (int position = 0; position < mMaxPage; position++) {
            if (mEpubFile.getPageUrl(position).contains(url)) {
                return position;
            }

            if (url.contains(mEpubFile.getPageUrl(position))) {
                return position;
            }
        }
        return -1;
    }
}
