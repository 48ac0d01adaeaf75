/*
 * Creates platform toasts so that a new one replaces the previous one instead of queueing behind
 * it. It keeps the last toast in a static field and cancels it before each new toast.
 */
package toast.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 連続呼出に対応するToast.
 */
public abstract class ToastFactory extends Toast {

    public static Toast lastToast;

    public static Toast makeToast(final Context context, final int duration, final String message) {
        if (ToastFactory.lastToast != null) {
            ToastFactory.lastToast.cancel();
            ToastFactory.lastToast = null;
        }
        final Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        ToastFactory.lastToast = toast;
        return toast;
    }

    protected ToastFactory() {
        super(null);
    }
}
