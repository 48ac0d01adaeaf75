/*
 * Forwards every touch on the view it is attached to to GroupViewFragmentBase.consumeTouch, and
 * returns that result as whether the event was consumed.
 */
package jp.telbevo.reader.shelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベントの処理を委譲するリスナー.
 */
public final class ShelfTouchListener implements View.OnTouchListener {

	@Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return GroupViewFragmentBase.consumeTouch(v, event);
    }
}
