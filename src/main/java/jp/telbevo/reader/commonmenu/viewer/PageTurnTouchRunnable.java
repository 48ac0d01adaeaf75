/*
 * Builds one synthetic MotionEvent that reuses the down time of an earlier touch, dispatches it to
 * the viewer activity and then recycles it. Modes 0 and 1 send ACTION_UP at x 10 and 0 and then
 * clear mFakeTouchState. Modes 2, 3, 4 and any other value send ACTION_MOVE at x -10 or 20; modes
 * 3 and 4 are identical, and mode 2 matches the default. Every event has y 100 and no meta state.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

public final class PageTurnTouchRunnable implements Runnable {
    public final int mode;

    public final ViewerBaseActivity activity;

    public final long downTime;

    public PageTurnTouchRunnable(ViewerBaseActivity activity, long downTime, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.downTime = downTime;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ViewerBaseActivity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                // The arguments are down time, event time, action, x, y and meta state; action 1
                // is ACTION_UP.
                MotionEvent event = MotionEvent.obtain(downTime, upTime, 1, 10.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                // Cleared only after dispatch returns, so the flag is still set while the activity
                // handles this release.
                activity.mFakeTouchState = false;
                // The event goes back to the pool and is not used again.
                event.recycle();
                break;
            }
            case 1: {
                ViewerBaseActivity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                MotionEvent event = MotionEvent.obtain(downTime, upTime, 1, 0.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                activity.mFakeTouchState = false;
                event.recycle();
                break;
            }
            case 2: {
                Activity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                // Action 2 is ACTION_MOVE; these modes leave mFakeTouchState unchanged.
                MotionEvent event = MotionEvent.obtain(downTime, upTime, 2, -10.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                event.recycle();

                break;
            }

            case 3: {
                Activity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                MotionEvent event = MotionEvent.obtain(downTime, upTime, 2, 20.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                event.recycle();

                break;
            }

            case 4: {
                Activity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                MotionEvent event = MotionEvent.obtain(downTime, upTime, 2, 20.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                event.recycle();

                break;
            }

            default: {
                Activity activity = this.activity;

                long upTime = SystemClock.uptimeMillis();

                MotionEvent event = MotionEvent.obtain(downTime, upTime, 2, -10.0f, 100.0f, 0);

                activity.dispatchTouchEvent(event);
                event.recycle();

                break;
            }
        }
    }
}
