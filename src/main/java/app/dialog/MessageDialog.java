/*
 * Builds a one-button message dialog, which can be left unshown or handed to another screen to
 * show through a broadcast. The overloads delegate to the seven-argument constructor, where
 * isCloseable decides back-key cancel and isShow decides whether to show. cancel() and dismiss()
 * then close the kept dialog.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.base.ActivityContext;
import app.display.Logger2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.telbevo.reader.R;

// メッセージダイアログ
public final class MessageDialog {

    public AlertDialog dialog = null;

    // 1つのボタンつきメッセージダイアログ
    public MessageDialog(final Context context, final int titleId, final int messageId, final DialogInterface.OnClickListener listener) {
        // Cannot be closed with the back key, shows an OK button and is shown at once.
        this(context, titleId, context.getString(messageId), R.string.ok, listener, false, true);
    }

    public MessageDialog(final Context context, final int titleId, final String message, final int button, final DialogInterface.OnClickListener listener) {
        // Can be closed with the back key and is shown at once.
        this(context, titleId, message, button, listener, true, true);
    }

    public MessageDialog(final ActivityContext context, final int titleId, final int messageId, final DialogInterface.OnClickListener listener, final boolean cancelable) {
        this(context, titleId, context.getString(messageId), R.string.ok, listener, false, cancelable);
    }

    /**
     * isCloseable and isShow are boxed Booleans, so passing null to either throws when it is
     * unboxed.
     */
    public MessageDialog(final Context context, final int titleId, final String message, final int button, final DialogInterface.OnClickListener listener, Boolean isCloseable, Boolean isShow) {

        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setPositiveButton(button, listener);

        // 検索ボタン無効化
        builder.setOnKeyListener(new SearchKeyListener(2));
        // The search key is consumed in every case; the back key is blocked only when isCloseable
        // is false.
        if (!isCloseable) {
            // 戻るボタンも無効化する
            builder.setCancelable(false);
        }

        dialog = builder.create();
        // When isShow is false the dialog is still created and kept, so a caller can show it later
        // through dialog.
        if (isShow) {
            dialog.show();
        }
    }

    /**
     * Unlike dismiss(), this runs an attached cancel listener; nothing happens when dialog is
     * null.
     */
    public void cancel() {
        // ダイアログを閉じる
        if (dialog != null) dialog.cancel();
    }

    // 表示中の場合のみダイアログを閉じる
    public void dismiss() {
        if (Logger2.enabled) Logger2.logLifecycle();
        // Skips a dialog that is not showing, so a second call, or a call before show, does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            // ダイアログを閉じる
            dialog.dismiss();
        }
        if (Logger2.enabled) Logger2.logLifecycle();
    }

    /**
     * A one-button message. With sendBroadcast it is not shown here: the screen in front is asked
     * to show it (action "ActionShowDialog", type 1).
     */
    public MessageDialog(final Context context, final int titleId, final String message, final int button, final boolean sendBroadcast) {
        // A null listener means the button just closes the dialog; with sendBroadcast set, the
        // dialog is built but not shown.
        this(context, titleId, message, button, null, true, !sendBroadcast);
        if (sendBroadcast) {
            final Intent intent = new Intent(context.getPackageName() + "ActionShowDialog");
            intent.putExtra("dialog_type", 1);
            intent.putExtra("alert_title_id", titleId);
            intent.putExtra("alert_message", message);
            intent.putExtra("alert_positive_id", button);
            context.sendBroadcast(intent);
        }
    }
}
