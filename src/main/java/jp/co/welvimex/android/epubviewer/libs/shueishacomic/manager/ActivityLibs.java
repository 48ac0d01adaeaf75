/*
 * Static helpers for the comic viewer screens. Two factories build horizontal and vertical pagers
 * with the same settings: fill to margin, a margin of 40, the given page-change listener and the
 * given scroll decider. A shared scroll decider lets a ZoomView page report whether it can still
 * scroll. Other helpers swap the root content and then run a follow-up task, and show a progress
 * view that hides itself after one second. The intent keys and ViewState give callers shared names
 * for a file path, shown flag, view mode and current page.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.VerticalViewPager;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class ActivityLibs {

    /**
     * Pairs an orientation with a display mode; nothing here chooses among them, so callers decide
     * how each value is used.
     */
    public static enum ViewState {
        PORTRAIT_STANDARD,

        PORTRAIT_ZOOM,

        LANDSCAPE_STANDARD,

        LANDSCAPE_ZOOM,

        PORTRAIT_CUT,

    }

    /**
     * Zero-based page index; zero is the first page.
     */
    public static final int DEFAULT_PAGE = 0;

    /**
     * Extra keys that the code storing and the code reading an intent must both use.
     */
    public static final String INTENT_KEY_FILE_PATH = "FILE_PATH";

    public static final String INTENT_KEY_SHOWN = "SHOWN";

    public static final String INTENT_KEY_VIEW_STATE = "VIEW_STATE";

    public static final String INTENT_KEY_CURRENT_PAGE = "CURRENT_PAGE";

    private static final String LOG_TAG = "ActivityLibs";

    public static HorizontalViewPager createHorizontalViewPager(Context context,
                                                                AbsViewPager.OnPageChangeListener listener,
                                                                CanScrollDecider decider) {
        HorizontalViewPager viewPager = new HorizontalViewPager(context);
        viewPager.setFillChildToMargin(true);
        // Sets the gap between adjacent pages; the vertical factory uses the same 40.
        viewPager.setPageMargin(40);
        viewPager.setOnPageChangeListener(listener);
        viewPager.setCanScrollDecider(decider);
        return viewPager;
    }

    /**
     * Each axis is answered by the page view itself; the float delta is cut to int, so a delta
     * between -1 and 1 is checked as 0. Any view that is not a ZoomView returns false.
     */
    public static CanScrollDecider createScrollDecider() {
        return new CanScrollDecider() {

            @Override
            public boolean canScrollHorizontally(View v, float dx) {
                if (v instanceof ZoomView) {
                    ZoomView zoomView = (ZoomView) v;
                    boolean res = zoomView.canScrollHorizontally((int) dx);
                    LogUtil.v(LOG_TAG, "canScroll dx=" + dx + ", res=" + res);
                    return res;
                }
                return false;
            }

            @Override
            public boolean canScrollVertically(View v, float dy) {
                if (v instanceof ZoomView) {
                    ZoomView zoomView = (ZoomView) v;
                    boolean res = zoomView.canScrollVertically((int) dy);
                    LogUtil.v(LOG_TAG, "canScroll dy=" + dy + ", res=" + res);
                    return res;
                }
                return false;
            }
        };
    }

    public static VerticalViewPager createVerticalViewPager(Context context,
                                                            AbsViewPager.OnPageChangeListener listener,
                                                            CanScrollDecider decider) {
        VerticalViewPager viewPager = new VerticalViewPager(context);
        viewPager.setFillChildToMargin(true);
        viewPager.setPageMargin(40);
        viewPager.setOnPageChangeListener(listener);
        viewPager.setCanScrollDecider(decider);
        return viewPager;
    }

    public static void setMainView(ViewGroup root, ViewGroup mainView,
                                   Runnable task) {
        // Existing children are removed first, so afterwards root holds only mainView; the task
        // runs after the view is added, synchronously on the calling thread.
        root.removeAllViews();
        root.addView(mainView);
        if (task != null) {
            task.run();
        }
    }

    /**
     * Shows the view at once and posts a hide to the given handler after 1000 ms; GONE also frees
     * the view's layout space.
     */
    public static void showProgress(final View progressBar, Handler handler) {
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);

    }
}
