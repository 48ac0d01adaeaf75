package app.storage;

import android.app.AlertDialog;
import android.content.Context;


import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;

/**
 * Runnable with two behaviours chosen by kind: 0 shows a blocking one-button dialog, any other
 * value runs one retry step. Fields are untyped; each branch casts them back to the types its
 * constructor took. Only kind 0 (ReviewConfig's one-button dialog) is built in this program; the
 * merged transport retry branch (kind 1) and its constructor were taken out, as nothing constructs them.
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
                AlertDialog.Builder shtDialogBuilder = AlertDialogFactory.createBuilder(context);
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
                return;
        }
    }
}
