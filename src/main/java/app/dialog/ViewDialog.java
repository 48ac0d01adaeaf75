/*
 * Shows a cancelable dialog around a caller's view with OK, an optional neutral button and Cancel,
 * opens the soft keyboard with it and keeps the shown dialog in dialog.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.display.Logger2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.telbevo.reader.R;

// ダイアログ（ダイアログの中に任意のviewを表示）
public final class ViewDialog {

    public AlertDialog dialog = null;

    // ボタンつきダイアログ(テキストを編集して入力)
    public ViewDialog(final Context context,
                      final View editView, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2, final DialogInterface.OnClickListener listener3) {
        //ライフサイクルログ出力
        Logger2.logLifecycle();

        final AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
        builder.setTitle(R.string.title_dialog_edit_cual);
        builder.setView(editView);
        builder.setPositiveButton(R.string.ok, listener1);
        // The neutral button, labelled from contents_share_reset, appears only when listener2 is
        // non-null.
        if (listener2 != null) {
            builder.setNeutralButton(R.string.contents_share_reset, listener2);
        }
        builder.setNegativeButton(R.string.cancel, listener3);
        builder.setCancelable(true);

        dialog = builder.create();
        // Outside touches never close it, but the back key still can; the soft input mode is set
        // on the window before show().
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  // キーボード表示の設定
        dialog.show();
    }
}
