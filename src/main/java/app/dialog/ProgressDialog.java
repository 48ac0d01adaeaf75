/*
 * A progress dialog that keeps its own showing flag, set in show and cleared in hide and dismiss,
 * and reports that flag from isShowing instead of the window state. It hides the numeric and
 * percent labels on creation and the platform title divider on each show, and resets progress to 5
 * every time it is shown. DownloadDialogFragment reads the flag to decide when to broadcast.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.display.Logger2;

public final class ProgressDialog extends SyncProgressDialog {
    /**
     * Starts false and is reset again in onCreate, so a dialog that is being created reads as not
     * showing until show completes.
     */
    public boolean showing;

    /**
     * コンストラクタ
     * @param context
     * @param theme
     */
    public ProgressDialog(final Context context, final int theme) {
        super(context, theme);
    }

    /**
     * オブジェクトが生成された時の処理
     * @param savedInstanceState Bundle
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = false;

        // If the first label fails, the second is skipped; any error is logged and not thrown.
        try {
            TextView progressNumber;

            // 数値は表示しない
            progressNumber = this.getProgressNumber();
            progressNumber.setVisibility(View.GONE);

            // パーセントは表示しない
            progressNumber = this.getProgressPercent();
            progressNumber.setVisibility(View.GONE);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    /**
     * ダイアログの表示・非表示を判定
     * @return true:表示
     */
    @Override
    public final boolean isShowing() {
        return this.showing;
    }

    /**
     * ダイアログを表示する時の処理
     */
    @Override
    public final void show() {
        String titleDividerName;
        int dividerResourceId;
        View titleDivider;

        // ５％進捗したことにする
        this.setProgress(5);

        super.show();
        // Set only after super.show returns, so isShowing stays false if showing the window
        // throws.
        showing = true;

        // タイトルの区切り線を非表示にする
        titleDividerName = "titleDivider";
        // The divider id is looked up by name in the android package at run time; when no such
        // view is found, nothing is hidden.
        dividerResourceId = getContext().getResources().getIdentifier(titleDividerName, "id", "android");
        titleDivider = this.findViewById(dividerResourceId);
        if (titleDivider != null) {
            titleDivider.setVisibility(View.GONE);
        }
    }

    /**
     * ダイアログを非表示にする時の処理
     */
    @Override
    public final void hide()
    {
        super.hide();
        showing = false;
    }

    /**
     * ダイアログを閉じる時の処理
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        showing = false;
    }
}
