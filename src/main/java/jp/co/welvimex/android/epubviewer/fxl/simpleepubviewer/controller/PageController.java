/*
 * Reads the current page and the page count, and moves next, previous or to an index, animated or
 * not.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.controller;

/**
 * Page navigation of the fixed-layout page view (PagerSurfaceView).
 */
public interface PageController {
    int getCurrentPageIndex();

    int getPageCount();

    void jumpNextPage(boolean animate);

    void jumpPrevPage(boolean animate);

    void jumpToPage(int index, boolean animate);
}
