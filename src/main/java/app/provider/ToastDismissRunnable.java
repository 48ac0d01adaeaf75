/*
 * Whatever the id, run casts target to ShowToastRunnable and builds a SyncRunnable from its stub
 * and tag. That runnable runs at once on the current thread rather than being posted.
 */
package app.provider;

import app.network.lifecycle.SyncRunnable;

import toast.ui.ShowToastRunnable;

/** Runnable shared by several owners; the id selects the work. 4: a timed toast is hidden when its time is up. */
public final class ToastDismissRunnable implements Runnable {

    public final Object target;
    public final int id;

    public ToastDismissRunnable(final Object target, final int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                final ShowToastRunnable shown = (ShowToastRunnable) this.target;
                new SyncRunnable(15, shown.stub, shown.tag).run();
                return;
            }
        }
    }
}
