/*
 * Click handler for the activity's dialog buttons; the type given at construction picks one of
 * three outcomes, and each reads or clears fields on the shared WebPageBaseActivity.
 */
package app.webpage;

import android.content.DialogInterface;

import app.display.Logger2;

import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * ダイアログのボタンリスナ。
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final WebPageBaseActivity activity;
    /**
     * 0: 外部ブラウザでURLを開く, 1: キャンセル, その他: 画面終了
     */
    public final int type;

    public DialogButtonListener(final WebPageBaseActivity owner, final int confirmDialogValue) {
        this.activity = owner;
        this.type = confirmDialogValue;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebPageBaseActivity activity = this.activity;
        switch (this.type) {
            case 0 : // チェック時は以降の確認ダイアログを表示しない
                // A checked box stores the flag that OpenBrowserListener reads through
                // isConfirmDialog to open later links directly, without this dialog.
                if (activity.checkBox.isChecked()) {
                    WebViewUtil.setConfirmDialog(true);
                }

                activity.openExternalUrl(activity.dialogText);
                // dialogText is reset only after openExternalUrl has read it; clearing it first
                // would hand null to that call.
                activity.dialogText = null;
                activity.progressDialog = null;
                return;
            case 1 : // キャンセル
                activity.dialogText = null;
                activity.progressDialog = null;
                return;
            default :
            {
                // The viewer-end broadcast is sent only when launched from the shelf, and always
                // before finish().
                if (activity.isFromShelf()) {
                    activity.sendViewerEndBroadcast();
                }

                Logger2.traceExit();
                activity.finish();
                return;
            }
        }
    }
}
