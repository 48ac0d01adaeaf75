/*
 * Supplies a list-style widget with one view per page of a rich EPUB. The page list is taken from
 * the IRichEpubFile once, at construction, and getCount, getItem and getView all read that same
 * list. getView builds each page view through PageViewFactory, using the display size read at that
 * moment, and then wraps it in a PageViewWrapper. The page listener and viewer setting given to
 * the constructor are passed through to every page view it creates.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.WindowSize;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewFactory;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewWrapper;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class ViewerAdapter extends BaseAdapter {

    private static final String LOG_TAG = "ViewerAdapter";
    
    private List<Page> mPages;
    private final IPageViewListener mListener;
    private final IRichEpubFile mEpub;
    private final Activity mViewer;
    private final IViewerSetting mSetting;
    

    public ViewerAdapter(Activity viewer, IRichEpubFile epub, IPageViewListener listener, IViewerSetting setting) {
        mEpub = epub;
        mViewer = viewer;
        mListener = listener;
        mSetting = setting;
        // Read once here; every later lookup indexes into this list.
        mPages = epub.getPages();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call; convertView is never reused.
        try {
            Page p = mPages.get(position);
            // Display info is read on each call rather than cached in a field.
            WindowSize windowSize = WindowSize.create(DisplayInfo.create(mViewer));
            View pageView = PageViewFactory.createView(mViewer.getApplicationContext(), mEpub, mListener, mSetting, windowSize, p);
            return new PageViewWrapper(mViewer.getApplicationContext(), pageView);
            
        } catch (Exception e) {
            // Any failure while building the view is logged, and null is returned in place of a
            // view.
            LogUtil.dumpStackTrace(LOG_TAG, e);
            
            return null;
        }
    }
}
