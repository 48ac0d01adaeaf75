/*
 * Decides, for the scrollable comment page, whether the pager holding the page may take over a
 * drag. Action 0 records the start point and tells the parent not to intercept. During action 2 it
 * compares the distance from that start on both axes and returns the gesture to the parent once
 * the drag is more horizontal than vertical and longer than 100px. Actions 1 and 3 also return it.
 * The listener always returns false, so the page's own touch handling still runs.
 */
package viewer.guidance;

import android.view.MotionEvent;
import android.view.View;

import app.display.Logger2;

public final class SwipeTouchListener implements View.OnTouchListener {
    public float startX;
    public float startY;
    /**
     * The last horizontal position seen; the vertical position stays local to the move handling.
     */
    public float currentX;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        event.getPointerCount();
        Logger2.debug();
        event.getY();
        Logger2.debug();
        event.getX();
        Logger2.debug();
        int action = event.getAction();
        switch (action) {
            case 0:
                Logger2.debug();
                startX = event.getX();
                startY = event.getY();
                Logger2.debug();
                // Claims the gesture so that the parent doesn't start paging while the text is
                // being scrolled.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            case 1:
                Logger2.debug();
                Logger2.debug();
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            case 2:
                Logger2.debug();
                currentX = event.getX();
                float currentY = event.getY();
                // A mostly horizontal swipe of more than 100px hands the gesture back to the parent
                if (startY > currentY && startX > currentX) {
                    float deltaY = startY - currentY;
                    float deltaX = startX - currentX;
                    // Equal deltas pass this test but not the one inside it, so a drag at exactly
                    // 45 degrees changes nothing.
                    if (deltaY <= deltaX) {
                        if (deltaY < deltaX && deltaX > 100.0f) {
                            Logger2.debug();
                            Logger2.debug();
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (deltaY > 100.0f) {
                        Logger2.debug();
                        return false;
                    }
                } else if (startY > currentY && startX < currentX) {
                    float deltaY = startY - currentY;
                    float deltaX = currentX - startX;
                    if (deltaY <= deltaX) {
                        if (deltaY < deltaX && deltaX > 100.0f) {
                            Logger2.debug();
                            Logger2.debug();
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (deltaY > 100.0f) {
                        Logger2.debug();
                        return false;
                    }
                } else if (startY < currentY && startX > currentX) {
                    float deltaY = currentY - startY;
                    float deltaX = startX - currentX;
                    if (deltaY <= deltaX) {
                        if (deltaY < deltaX && deltaX > 100.0f) {
                            Logger2.debug();
                            Logger2.debug();
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (deltaY > 100.0f) {
                        Logger2.debug();
                        return false;
                    }
                } else if (startY < currentY && startX < currentX) {
                    float deltaY = currentY - startY;
                    float deltaX = currentX - startX;
                    if (deltaY <= deltaX) {
                        if (deltaY < deltaX && deltaX > 100.0f) {
                            Logger2.debug();
                            Logger2.debug();
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (deltaY > 100.0f) {
                        Logger2.debug();
                        return false;
                    }
                }
                // A move that keeps the start's exact X or Y matches none of the branches and ends
                // here without releasing the parent.
                return false;
            case 3:
                Logger2.debug();
                Logger2.debug();
                // Action 3 clears the block the same way action 1 does.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            // Other actions only log.
            case 4:
                Logger2.debug();
                return false;
            case 5:
                Logger2.debug();
                return false;
            case 6:
                Logger2.debug();
                return false;
            default:
                return false;
        }
    }
}
