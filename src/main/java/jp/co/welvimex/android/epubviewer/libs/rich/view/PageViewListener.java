/*
 * Callbacks for page gestures and keys: four void page-turn notifications, plus boolean handlers
 * for taps, volume keys, fling, double tap, long press and scroll, whose return meaning is set by
 * implementations.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

public interface PageViewListener {

    void onLeftPageEvent();

    void onNextPageEvent();

    void onPrevPageEvent();

    void onRightPageEvent();

    void onSingleTapEvent();

    public boolean onSingleTapConfirmed(float x, float y);

    public boolean onVolumeUp();

    public boolean onVolumeDown();

    public boolean onFling(float velocityX, float velocityY);

    public boolean onDoubleTap(float x, float y);

    public boolean onLongPress(float x, float y);

    public boolean onScroll(float distanceX, float distanceY);
}
