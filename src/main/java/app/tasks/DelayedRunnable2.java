/*
 * run casts target to the type its kind needs, so each kind must be built with its matching target
 * or a ClassCastException follows; any other kind does nothing. Kind 29 hands this runnable, not
 * target, to RunnableDispatcher.
 */
package app.tasks;

import app.storage.AccessErrorHandler;
import app.storage.BookDatabase;
import app.ui.events.RunnableDispatcher;

import jp.telbevo.reader.shelf.BSFragmentActivity;

/**
 * A deferred action on target, chosen by kind: 5 formats the app's data after an access error
 * (target AccessErrorHandler); 28 unlocks the shelf screen locked while a book
 * opened (target BSFragmentActivity); 29 refreshes the series' volume list off the main thread
 * (target DelegateViewer, through RunnableDispatcher kind 25).
 */
public final class DelayedRunnable2 implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedRunnable2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 28:
                ((BSFragmentActivity) target).unlockScreen();
                break;
            case 29:
                // A new thread on each run, with nothing kept to join or stop it.
                new Thread(new RunnableDispatcher(this, 25)).start();
                break;
            case 5:
                // The access-error format (AccessErrorHandler.formatRunnable): the app's data is
                // reset off the main thread, then the handler's message 0 rebuilds the shelf.
                BookDatabase.getInstance().resetApp();
                ((AccessErrorHandler) target).handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }
}
