package app.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;


import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;



/**
 * Runnable that picks one of five unrelated actions by kind. The meaning of first to fourth
 * depends on kind, and each case casts them. Any kind above 3 runs the job runner branch.
 * Only kind 0 (ReviewConfig's confirmation dialog) is built in this program; the merged library
 * branches of kinds 1-3 and above (transport scheduling, WorkManager cleanup, crashlytics metadata,
 * the marketing-cloud job runner) were taken out, as nothing constructs them.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ReviewConfig reviewConfig = (ReviewConfig) this.first;
                String str = (String) this.second;
                DialogInterface.OnClickListener positiveListener = (DialogInterface.OnClickListener) this.third;
                DialogInterface.OnClickListener negativeListener = (DialogInterface.OnClickListener) this.fourth;
                Context context = (Context) reviewConfig.context;
                Logger2.trace(new Object[0]);
                AlertDialog.Builder shtDialogBuilder = AlertDialogFactory.createBuilder(context);
                // Confirmation dialog with positive and negative buttons. It cannot be cancelled,
                // so one of the two listeners always decides the outcome.
                shtDialogBuilder.setTitle(2131820783);
                shtDialogBuilder.setMessage(str);
                shtDialogBuilder.setPositiveButton(2131820625, positiveListener);
                shtDialogBuilder.setNegativeButton(2131820626, negativeListener);
                shtDialogBuilder.setOnKeyListener(new SearchKeyListener(0));
                shtDialogBuilder.setCancelable(false);
                shtDialogBuilder.create().show();
                return;
            default:
                return;
        }
    }
}
