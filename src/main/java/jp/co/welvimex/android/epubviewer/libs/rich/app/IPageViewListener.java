/*
 * Four callbacks: a single tap, a left page event, a right page event, and going to a numbered
 * page.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.app;

public interface IPageViewListener {
    void onSingleTapEvent();
    void onLeftPageEvent();
    void onRightPageEvent();
    void onGoPageEvent(int page);
}
