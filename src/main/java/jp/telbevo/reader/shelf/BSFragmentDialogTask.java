/*
 * Defers showing a message dialog on a BSFragmentActivity. The constructor captures the activity,
 * code, message and click listener, and run() passes them to one of two static show methods.
 * Because it is a Runnable, the display can be queued and run later instead of at construction.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

/**
 * BSFragmentActivityのダイアログ表示処理を実行するRunnable.
 */
public final class BSFragmentDialogTask implements Runnable {
    public final int mode;
    public final BSFragmentActivity activity;
    public final int code;
    public final String message;
    public final DialogInterface.OnClickListener listener;
    public BSFragmentDialogTask(final BSFragmentActivity activity, final int code
            , final String message, final DialogInterface.OnClickListener listener, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.code = code;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Mode 0 selects the first dialog form, and any other mode, including negative values,
        // shows the second.
        switch (mode) {
            case 0: {
                BSFragmentActivity.showFirstMessageDialog(activity, code, message, listener);

                break;
            }
            default: {
                BSFragmentActivity.showSecondMessageDialog(activity, code, message, listener);
            }
        }

    }
}
