/*
 * Finishes a WipeMode curl on the thread it is posted to. The mode is reset before the listener
 * hears the outcome, and then a new frame is requested.
 */
package tasks;

import app.pagecurl.PageMoveEvent;
import app.pagecurl.PageTurnListener;
import app.pagecurl.WipeMode;

/**
 * Ends a finished curl of a WipeMode (action 3) off the GL thread: result 1 means the page was
 * turned (commit), any other value that the curl went back (cancel). The curl is left at rest
 * and the view is asked to render again.
 */
public final class TaskRunnable implements Runnable {
    public final int result;
    public final int action;
    public final Object target;

    public TaskRunnable(int result, int action, Object target) {
        this.result = result;
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        WipeMode mode = (WipeMode) target;
        // Reset first so the pageChange handler and the next render see the curl at rest. Result 1
        // reports commit, and 0 or 2 report cancel.
        mode.animating = false;
        mode.dragState = 0;
        PageTurnListener listener = (PageTurnListener) mode.listener;
        listener.pageChange(result == 1 ? PageMoveEvent.EBLPageMovedCommit : PageMoveEvent.EBLPageMovedCancel);
        listener.render();
    }
}
