/*
 * Builds and immediately shows an AlertDialog with two or three buttons and keeps it in the public
 * dialog field, so callers can close it later through cancel(). Each constructor takes its builder
 * from AlertDialogFactory, puts the buttons in the positive, neutral and negative slots, and sets
 * whether the dialog can be cancelled. The int-message constructor resolves the string and
 * delegates, and the shorter three-button constructor delegates with no cancel listener and
 * touch-outside cancel off. Only the full three-button constructor guards show(); if it fails, the
 * failure goes to Crashlytics instead of being thrown.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.base.ActivityContext;
import app.display.Logger2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.telbevo.reader.R;

// 確認ダイアログ
public final class CommonDialog {

    /**
     * Every constructor sets this to the created dialog, and cancel() reads it.
     */
    public AlertDialog dialog = null;

    // 2つのボタンのダイアログ
    public CommonDialog(final Context context,
                        final int titleId, final int messageId, final int button1, final int button2, final DialogInterface.OnClickListener listener1,
                        final DialogInterface.OnClickListener listener2,
                        final boolean cancelable) {
        // Resolves the message id to text here, so both two-button forms share one body.
        this(context, titleId, context.getString(messageId), button1, button2, listener1, listener2, cancelable);
    }

    public CommonDialog(final Context context, final int titleId, final String message, final int button1, final int button2, final DialogInterface.OnClickListener listener1,
                        final DialogInterface.OnClickListener listener2, final boolean cancelable) {

        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        // button1 goes to the positive slot and button2 to the negative slot, each paired with the
        // listener of the same number; with a null listener the button still closes the dialog.
        builder.setPositiveButton(button1, listener1);
        builder.setNegativeButton(button2, listener2);

        // 端末の戻るボタン、検索ボタンの無効化
        if (!cancelable) builder.setOnKeyListener(new SearchKeyListener(0));
        builder.setCancelable(cancelable);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Fixed activation-code request dialog: the caller's view is the content, with OK and Cancel
     * buttons, and the back key can cancel it.
     */
    public CommonDialog(final ActivityContext activityContext, final View editView, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {
        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(activityContext);
        builder.setTitle(R.string.title_dialog_request_activationcode);
        builder.setView(editView);
        builder.setPositiveButton(R.string.ok, listener1);
        builder.setNegativeButton(R.string.cancel, listener2);
        builder.setCancelable(true);

        dialog = builder.create();
        dialog.show();
    }

    // 3つのボタンのダイアログ
    public CommonDialog(final Context context,
                        final int titleId, final String message,
                        final int button1, final int button2, final int button3,
                        final DialogInterface.OnClickListener listener1,
                        final DialogInterface.OnClickListener listener2,
                        final DialogInterface.OnClickListener listener3,
                        final boolean cancelable) {

        // Delegates with no cancel listener and touch-outside cancel off, so when cancelable is
        // true only the back key can cancel.
        this(context, titleId, message, button1, button2, button3, listener1, listener2, listener3, null, cancelable, false);

    }

    // 3つのボタンのダイアログ
    public CommonDialog(final Context context,
                        final int titleId, final String message,
                        final int button1, final int button2, final int button3,
                        final DialogInterface.OnClickListener listener1,
                        final DialogInterface.OnClickListener listener2,
                        final DialogInterface.OnClickListener listener3,
                        final DialogInterface.OnCancelListener cancelListener,
                        final boolean cancelable, boolean canceledOnTouchOutside) {

        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        // Three buttons: button1 is positive, button2 neutral and button3 negative, each with the
        // listener of the same number.
        builder.setPositiveButton(button1, listener1);
        builder.setNeutralButton(button2, listener2);
        builder.setNegativeButton(button3, listener3);

        // 端末の戻るボタン、検索ボタンの無効化
        if (!cancelable) builder.setOnKeyListener(new SearchKeyListener(1));
        // When given, the cancel listener runs whenever the dialog is cancelled, including through
        // cancel(); a null listener is simply not set.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.setCancelable(cancelable);

        dialog = builder.create();
        // Applied to the created dialog rather than the builder, after cancelability is fixed.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // show() can throw when the window cannot be added. The exception is recorded with the
        // title id and message as custom keys and is not rethrown, so the constructor returns with
        // dialog set but not showing.
        try {
            dialog.show();
        } catch (final Exception e) {
            // The activity name key is only added when the context is an Activity.
            if (context instanceof Activity) {
                FirebaseCrashlytics.getInstance().setCustomKey("ActivityName", context.getClass().getSimpleName());
            }
            FirebaseCrashlytics.getInstance().setCustomKey("titleId", titleId);
            FirebaseCrashlytics.getInstance().setCustomKey("message", message);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // 2つのボタンのダイアログ
    public CommonDialog(final Context context,
                        final String title, final String message,
                        final int button1, final int button2,
                        final DialogInterface.OnClickListener listener1,
                        final DialogInterface.OnClickListener listener2,
                        final DialogInterface.OnCancelListener onCancelListener) {
        // Unlike the other forms, this one writes no lifecycle log, takes a literal title string
        // and is always cancelable.
        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button1, listener1);
        builder.setNegativeButton(button2, listener2);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        // The cancel listener is attached after show(), so it covers any cancel that happens
        // afterwards.
        dialog.setOnCancelListener(onCancelListener);
    }

    /**
     * Cancels rather than dismisses, so an attached cancel listener runs; does nothing when dialog
     * is null.
     */
    public void cancel() {
        // ダイアログを閉じる
        if (dialog != null) dialog.cancel();
    }
}
