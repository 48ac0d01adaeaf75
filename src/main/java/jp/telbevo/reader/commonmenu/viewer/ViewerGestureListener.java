/*
 * Gesture listener whose behaviour depends on mode. Mode 0 drives horizontal scrolling of a
 * thumbnail strip through its scroller and scrollX. Modes 1, 2 and 3 record flick direction and
 * double taps on a slider, wipe or page-curl page-turn object. The target must match the type its
 * mode expects. In modes other than 0, scroll, single-tap, down and long-press events fall through
 * to the default handlers, and mode 0 does the same for double taps.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.display.Logger2;
import app.pagecurl.GestureType;
import app.pagecurl.PageCurlRenderer;
import app.pagecurl.SliderMode;
import app.pagecurl.WipeMode;

public final class ViewerGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    public final Object target;
    public final int mode;

    public ViewerGestureListener(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        // In modes 1 and above only the sign of velocityX matters: a positive value records a
        // right flick, a negative value records a left flick, and zero leaves the stored gesture
        // as it was. Every branch returns true.
        switch (mode) {
            case 0: {
                Logger2.log();
                HorizontalThumbnailView view = (HorizontalThumbnailView) target;
                synchronized (view) {
                    // The fling runs from scrollX within 0..maxScroll. Velocity is negated so that a
                    // right swipe moves content back. The scroller is locked against concurrent
                    // access to the view.
                    view.scroller.fling(view.scrollX, 0, (int) -velocityX, 0, 0, view.maxScroll, 0, 0);
                }
                view.requestLayout();
                return true;
            }
            case 1: {
                SliderMode mode = (SliderMode) target;
                if (velocityX > 0.0F) {
                    mode.dragMode = GestureType.EBLRightFlick;
                } else if (velocityX < 0.0F) {
                    mode.dragMode = GestureType.EBLLeftFlick;
                }
                return true;
            }
            case 2: {
                WipeMode mode = (WipeMode) target;
                if (velocityX > 0.0F) {
                    mode.pageState = GestureType.EBLRightFlick;
                } else if (velocityX < 0.0F) {
                    mode.pageState = GestureType.EBLLeftFlick;
                }
                return true;
            }
            default: {
                PageCurlRenderer renderer = (PageCurlRenderer) target;
                if (velocityX > 0.0F) {
                    renderer.touchHandler = GestureType.EBLRightFlick;
                } else if (velocityX < 0.0F) {
                    renderer.touchHandler = GestureType.EBLLeftFlick;
                }
                return true;
            }
        }
    }

    @Override
    public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 0: {
                Logger2.log();
                HorizontalThumbnailView view = (HorizontalThumbnailView) target;
                // Adds the scroll distance to scrollX without clamping. Layout sees the new
                // offset after requestLayout.
                view.scrollX += (int) distanceX;
                // swallowNextTouch is set on every scroll step, and returning false leaves the
                // event unclaimed by this listener.
                view.swallowNextTouch = true;
                view.requestLayout();
                return false;
            }
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
        switch (mode) {
            case 0:
                Logger2.log();
                // In mode 0, single taps are only logged and are reported as not handled.
                return false;
            default:
                return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onDown(android.view.MotionEvent e) {
        switch (mode) {
            case 0:
                Logger2.log();
                ((HorizontalThumbnailView) target).scroller.forceFinished(true);
                return true;
            default:
                return super.onDown(e);
        }
    }

    @Override
    public void onLongPress(android.view.MotionEvent event) {
        switch (mode) {
            case 0:
                // In mode 0, long presses are only logged.
                Logger2.log();
                break;
            default:
                super.onLongPress(event);
                break;
        }
    }

    @Override
    public boolean onDoubleTap(android.view.MotionEvent event) {
        // A double tap only sets a flag on the page-turn object and returns false; mode 0 and any
        // mode above 3 use the default handler.
        switch (mode) {
            case 1:
                ((SliderMode) target).flipping = true;
                return false;
            case 2:
                ((WipeMode) target).pendingRedraw = true;
                return false;
            case 3:
                ((PageCurlRenderer) target).inputLocked = true;
                return false;
            default:
                return super.onDoubleTap(event);
        }
    }
}
