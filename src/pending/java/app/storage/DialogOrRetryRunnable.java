package app.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

import app.concurrent.QueueException;
import app.concurrent.TaskQueue;
import app.dialog.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.executor.TaskDispatcher;
import app.executor.TaskExecutor;
import app.retry.RetryScheduler;
import app.retry.RetryTask;
import app.transport.TransportEvent;
import app.ui.events.DelayedAction;

/**
 * Runnable with two behaviours chosen by kind: 0 shows a blocking one-button dialog, any other
 * value runs one retry step. Fields are untyped; each branch casts them back to the types its
 * constructor took.
 */
public final class DialogOrRetryRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;
    public final Object payload;
    public final Object callback;

    public DialogOrRetryRunnable(ReviewConfig reviewConfig, int i, String str, DialogClickListener dialogClickListener) {
        this.kind = 0;
        this.target = reviewConfig;
        this.arg = i;
        this.payload = str;
        this.callback = dialogClickListener;
    }

    /**
     * Any kind other than 0 falls to the retry branch, so this constructor fixes kind to 1.
     */
    public DialogOrRetryRunnable(RetryScheduler retryScheduler, TransportEvent transportEvent, int i, Runnable runnable) {
        this.kind = 1;
        this.target = retryScheduler;
        this.payload = transportEvent;
        this.arg = i;
        this.callback = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ReviewConfig reviewConfig = (ReviewConfig) this.target;
                String str = (String) this.payload;
                DialogClickListener dialogClickListener = (DialogClickListener) this.callback;
                // ReviewConfig.context is cast to Context; it must hold a Context when this runs
                // or the cast throws.
                Context context = (Context) reviewConfig.context;
                Logger2.trace(new Object[0]);
                AlertDialog.Builder shtDialogBuilder = AlertDialogFactory.getShtDialogBuilder(context);
                shtDialogBuilder.setTitle(this.arg);
                shtDialogBuilder.setMessage(str);
                shtDialogBuilder.setPositiveButton(2131820625, dialogClickListener);
                shtDialogBuilder.setOnKeyListener(new SearchKeyListener(2));
                // Not cancelable, so the dialog closes only through the positive button and its
                // listener.
                shtDialogBuilder.setCancelable(false);
                shtDialogBuilder.create().show();
                return;
            default:
                RetryScheduler retryScheduler = (RetryScheduler) this.target;
                TransportEvent transportEvent = (TransportEvent) this.payload;
                int i = this.arg;
                Runnable runnable = (Runnable) this.callback;
                TaskQueue taskQueue = retryScheduler.queue;
                try {
                    TaskDispatcher taskDispatcher = retryScheduler.dispatcher;
                    Objects.requireNonNull(taskDispatcher);
                    ((TaskExecutor) taskQueue).execute(new DelayedAction(taskDispatcher, 11));
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) retryScheduler.context.getSystemService("connectivity")).getActiveNetworkInfo();
                    // A null network info means no active network; it is handled like a
                    // disconnected network.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        retryScheduler.retry(transportEvent, i);
                        return;
                    }
                    // no connection: queue the attempt for later
                    ((TaskExecutor) taskQueue).execute(new RetryTask(retryScheduler, transportEvent, i));
                    return;
                } catch (QueueException unused) {
                    // Failure is reported with the attempt count raised by one, so the handler
                    // sees this attempt as used.
                    retryScheduler.failureHandler.handleFailure(transportEvent, i + 1, false);
                    return;
                } finally {
                    // Runs on every path, including the connected return and the QueueException
                    // path, so the caller always gets its completion callback exactly once.
                    runnable.run();
                }
        }
    }
}
