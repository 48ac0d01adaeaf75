/*
 * Shows a text-entry dialog around a caller-supplied EditText, with the soft keyboard opened as
 * the dialog appears. Both building constructors show the dialog at once and keep it in dialog,
 * which setPositiveEnabled then uses to turn the OK button on or off.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.display.Logger2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.telbevo.reader.R;

// テキスト入力を含めるダイアログ
public final class EditTextDialog {

    public AlertDialog dialog = null;

    // ２つのボタンつきダイアログ(テキストを編集して入力)
    public EditTextDialog(final Context context,
                          final EditText editText, final int title, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2, final boolean cancelable) {
        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(title);
        builder.setView(editText);
        builder.setPositiveButton(R.string.ok, listener1);
        builder.setNegativeButton(R.string.cancel, listener2);
        builder.setCancelable(cancelable);

        dialog = builder.create();
        // A touch outside never closes the dialog; only the back key can, and only when cancelable
        // is true.
        dialog.setCanceledOnTouchOutside(false);
        // The window comes from the created dialog, so the soft input mode is set between create()
        // and show().
        final Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  // キーボード表示の設定
        dialog.show();
    }

    // ３つのボタンつきダイアログ(テキストを編集して入力)
    public EditTextDialog(final Context context, final EditText editText, final int title, final String message,
                          final int button1, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2, final DialogInterface.OnClickListener listener3, final DialogInterface.OnCancelListener listener) {

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(editText);
        builder.setPositiveButton(R.string.ok, listener1);
        // The neutral button, labelled by button1, appears only when listener2 is given; the
        // message sits above the text field.
        if (listener2 != null) {
            builder.setNeutralButton(button1, listener2);
        }
        builder.setNegativeButton(R.string.cancel, listener3);
        builder.setCancelable(true);

        // Runs when the dialog is cancelled, for example by the back key; outside touches are
        // turned off below.
        builder.setOnCancelListener(listener);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  // キーボード表示の設定
        dialog.show();
    }

    /**
     * Needs a dialog that has been shown. The building constructors provide one, but the empty
     * constructor leaves dialog null.
     */
    public void setPositiveEnabled(final boolean flg) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(flg);
    }

    public EditTextDialog() {
    }

}
