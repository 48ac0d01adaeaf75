/*
 * Runs one of two jobs chosen by taskType. Type 0 takes a BasePermissionActivity's current intent,
 * points it at MainProcessComposeActivity, sets flags 65536 and starts it with no transition
 * animation. Any other type resets the page-turn object held by a PageTurnView's pageState: the
 * value of i decides which class j is cast to, that object's offsets and flags are reset, and then
 * the view's pageListener is cancelled and its timer reference dropped.
 */
package app.startup;

import android.content.Intent;
import android.view.KeyEvent;

import app.display.Logger2;

import java.util.TimerTask;

import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;

import app.pagecurl.FlipMode;
import app.pagecurl.PageCurlRenderer;
import app.pagecurl.PageTurnView;
import app.pagecurl.SlidePageRenderer;
import app.pagecurl.SliderMode;
import app.pagecurl.WipeMode;

/**
 * TimerTaskを継承したクラス
 */
public final class LaunchTask extends TimerTask {
    public final int taskType;
    public final KeyEvent.Callback target;

    public LaunchTask(KeyEvent.Callback target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must match taskType, an activity for 0 and a PageTurnView otherwise, or the cast
        // throws ClassCastException.
        switch (this.taskType) {
            case 0:
                BasePermissionActivity activity = (BasePermissionActivity) this.target;
                Intent intent = activity.getIntent();
                // Reusing the activity's own intent keeps its action and extras; setClass changes
                // only the destination component.
                intent.setClass(activity, MainProcessComposeActivity.class);
                // setFlags replaces any flags the intent already had rather than adding to them.
                intent.setFlags(65536);
                activity.startActivity(intent);
                // Zero for both animation resources means no enter or exit transition.
                activity.overridePendingTransition(0, 0);
                break;
            default:
                Logger2.trace();
                PageTurnView pt = (PageTurnView) this.target;
                app.pagecurl.EffectController transitionState = pt.pageState;
                // Cases 9 to 12 each cast j to their own class; any other value of i casts it to
                // SlidePageRenderer, and a mismatch throws ClassCastException.
                switch (transitionState.i) {
                    case 9:
                        SliderMode pageTurn2 = (SliderMode) transitionState.j;
                        // getClass throws NullPointerException when j is null, before any field is
                        // written.
                        pageTurn2.getClass();
                        Logger2.trace();
                        pageTurn2.dragOffset = 0.0f;
                        pageTurn2.startOffset = 0.0f;
                        pageTurn2.flinging = false;
                        pageTurn2.scrolling = false;
                        pageTurn2.edgeHit = false;
                        pageTurn2.bouncing = false;
                        pageTurn2.tracking = false;
                        pageTurn2.slideDirection = -1;
                        break;
                    case 10:
                        FlipMode pageTurn1 = (FlipMode) transitionState.j;
                        pageTurn1.getClass();
                        Logger2.trace();
                        pageTurn1.offset = 0.0f;
                        pageTurn1.animating = false;
                        pageTurn1.animState = 2;
                        pageTurn1.pendingRedraw = false;
                        break;
                    case 11:
                        WipeMode pageTurn = (WipeMode) transitionState.j;
                        pageTurn.getClass();
                        Logger2.trace();
                        pageTurn.dragging = false;
                        pageTurn.curlDirection = 0;
                        pageTurn.flipDirection = 0;
                        pageTurn.settling = false;
                        pageTurn.arrived = false;
                        pageTurn.pendingRedraw = false;
                        break;
                    case 12:
                        PageCurlRenderer pageTurn4 = (PageCurlRenderer) transitionState.j;
                        pageTurn4.getClass();
                        Logger2.trace();
                        pageTurn4.offset = 0.0f;
                        pageTurn4.downX = 0.0f;
                        pageTurn4.pageIndex = 1;
                        pageTurn4.sizePending = false;
                        pageTurn4.cancelled = false;
                        pageTurn4.flinging = false;
                        pageTurn4.dragging = false;
                        pageTurn4.pendingTurn = false;
                        pageTurn4.direction = -1;
                        break;
                    default:
                        SlidePageRenderer pageTurn3 = (SlidePageRenderer) transitionState.j;
                        pageTurn3.getClass();
                        Logger2.trace();
                        pageTurn3.offset = 0.0f;
                        pageTurn3.animating = false;
                        pageTurn3.direction = 2;
                        pageTurn3.turnPending = false;
                        break;
                }
                // Runs after whichever reset case was taken; timer is then set to null so the view
                // no longer holds a reference to it.
                pt.pageListener.cancel();
                pt.timer = null;
                break;
        }
    }
}
