/*
 * Base list adapter for the viewer's book strip that tints a touched thumbnail to show it is
 * pressed. ItemTouchListener stores the touched thumbnail and progress bar in touchedImage and
 * touchedProgress and passes each event to gestureDetector. The gesture callbacks then call
 * showPressFeedback on down or show-press, and clearPressFeedback on taps, double taps, scrolls
 * and flings. Both methods skip a row whose stored progress bar is visible, so a downloading row
 * keeps its own tint. notifyDataSetChanged is deferred through a main-looper Handler, while
 * refreshList performs the refresh itself.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import app.display.Logger2;

public abstract class BaseBookListAdapter extends ArrayAdapter implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    /**
     * Tint for a pressed thumbnail, also used by BookListAdapter to dim rows not yet purchased; it
     * is not assigned in this class.
     */
    public PorterDuffColorFilter dimFilter;

    /**
     * Tint that BookListAdapter puts on a thumbnail while that row's download progress bar is
     * visible.
     */
    public PorterDuffColorFilter highlightFilter;

    /**
     * コンテキスト
     */
    public Context context;

    /**
     * コントローラー.
     */
    public ViewerFooterView controller;

    /**
     * Thumbnail of the row touched last, set by ItemTouchListener; it becomes null again once
     * press feedback is cleared.
     */
    public ImageView touchedImage;

    /**
     * ダウンロード中のプログレスバー
     */
    public ProgressBar touchedProgress;

    /**
     * State of the row bound by the last getView call: 1 is purchased and readable or downloading,
     * 2 is not purchased, 3 is unsupported, and 0 is anything else, such as a completed download.
     */
    public int itemState;

    public Handler handler;

    /**
     * ダウンロード中
     */
    public boolean downloading;


    public GestureDetector gestureDetector;

    public BaseBookListAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
        this.context = context;
        // Uses the main looper, so posted refreshes run on the UI thread whichever thread calls
        // notifyDataSetChanged.
        this.handler = new Handler(Looper.getMainLooper());
        // The adapter is its own gesture listener, and ItemTouchListener feeds row touch events
        // into this detector.
        this.gestureDetector = new GestureDetector(context, this);
    }

    /**
     * ListView画面更新
     */
    public final void refreshList() {

        // Calls the ArrayAdapter version directly; going through this class's notifyDataSetChanged
        // would post another deferred task instead of refreshing.
        super.notifyDataSetChanged();
        Logger2.trace();
    }

    /**
     * サムネイルに押下中を示す色を与える。
     */
    public final void showPressFeedback() {
        // A visible progress bar means the row is downloading, so its highlight tint is left
        // untouched.
        if ((touchedProgress != null) && (touchedProgress.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (touchedImage != null) {
            touchedImage.setColorFilter(dimFilter);
            Logger2.trace();
        }
    }

    /**
     * サムネイルの押下中の色を解除する。
     */

    public final void clearPressFeedback() {

        if ((touchedProgress != null) && (touchedProgress.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (touchedImage != null) {
            touchedImage.setColorFilter(null);
            Logger2.trace();
        }
        // This line is reached only when no progress bar is visible; dropping the reference makes
        // later show calls do nothing until the next touch stores a new image.
        touchedImage = null;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Refreshes are posted to the handler rather than run at once.
        handler.post(new ViewerDeferredTask(this, 2));
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // A double tap ends the press, so the dim tint does not linger on the thumbnail.
        Logger2.trace();
        clearPressFeedback();
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        Logger2.trace();
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Logger2.trace();
        showPressFeedback();
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Logger2.trace();
        clearPressFeedback();
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // A long press leaves the tint in place; the later up or cancel seen by ItemTouchListener
        // clears it.
        Logger2.trace();
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Logger2.trace();
        clearPressFeedback();
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        Logger2.trace();
        showPressFeedback();
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Logger2.trace();
        clearPressFeedback();
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        Logger2.trace();
        clearPressFeedback();
        return false;
    }

}
