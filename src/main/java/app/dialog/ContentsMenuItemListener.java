/*
 * Runs the action behind a tapped row of the contents menu. It maps the row position to a
 * ContentsMenuItem through the menu's itemActions, then reads a sample, registers a follow, copies
 * the title, opens a share chooser or closes the dialog. The title id, volume number and display
 * title are fixed when show() builds the listener, but the position map is read from the menu at
 * click time.
 */
package app.dialog;

import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.display.Logger2;
import app.display.ServerConfig;
import app.register.ActivityRegistrationCallback;
import app.sample.SampleDownloadRunnable;
import toast.ui.ToastManager;
import app.ui.listeners.DismissClickListener;
import app.webpage.ProductDetailFetcher;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragmentActivity;

// メニューの内容をクリックしたときの処理。各ボタンの処理を振り分け
public final class ContentsMenuItemListener implements AdapterView.OnItemClickListener {

    public final BSFragmentActivity activity;
    /**
     * The menu dialog itself; each action decides whether to close it.
     */
    public final AlertDialog dialog;
    public final ContentsMenuDialog menu;
    public final String titleId;
    public final String volNo;
    public final String title;

    public ContentsMenuItemListener(
            final ContentsMenuDialog menu,
            final BSFragmentActivity activity,
            final String titleId,
            final String volNo,
            final AlertDialog dialog,
            final String title
    ) {
        this.menu = menu;
        this.activity = activity;
        this.titleId = titleId;
        this.volNo = volNo;
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ContentsMenuItem action;

        // Positions are the row indexes recorded by ContentsMenuDialog.show(), so the lookup
        // matches the rows as shown; for example, position 0 is copy when the book has no sample.
        action = (ContentsMenuItem) menu.itemActions.get(position);

        switch (action) {
            // サンプルを読む
            case READING_SAMPLE:
                final SampleDownloadRunnable p = new SampleDownloadRunnable(titleId, volNo, new ProductDetailFetcher(), activity);
                // Posted to a Handler on the calling thread's looper, so the download runnable
                // runs after this click returns; the menu closes right away.
                new Handler().post(p);
                dialog.dismiss();
                break;

            // フォロー予約
            case CONTENTS_FOLLOW:
                // The menu dialog is handed to register() and is not dismissed here.
                final ActivityRegistrationCallback callback = new ActivityRegistrationCallback(25, false);
                callback.titleId = null;
                callback.register(activity, titleId, dialog);
                break;

            // タイトルコピー
            case CONTENTS_NAME_COPY:
                final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip text is the localized title label, a full-width space, then the display
                // title; the clip label is empty.
                final ClipData clip = ClipData.newPlainText("", activity.getText(R.string.title_name) + "　" + title);
                clipboard.setPrimaryClip(clip);

                // トースト表示
                ToastManager.getInstance().showDuration(activity.getString(R.string.text_list_clipboard), false, 2000);
                AnalyticsTracker.getInstance().logEvent("copy_title");

                // ダイアログ終了
                dialog.dismiss();
                break;

            // SNS共有
            case CONTENTS_SHARE:
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // 共有文言はタイトル名 + 空白 + URL
                final StringBuilder shareWord = new StringBuilder().append(title).append(" ");
                // Keys are read from the shared bundle on ShareDialogFragment, and each value is
                // trimmed before use.
                final ResourceBundle resources = ShareDialogFragment.resources;
                final String protocol = resources.getString("protocolHttps").trim();
                final String domain = ServerConfig.getInstance().getDomain().trim();
                final String sep = File.separator;
                // File.separator is "/" on Android, so titleId 123 and volNo 2 give
                // "/<storeBuyURL>/<buyURLTitle>/123/<buyURLVol>/2", with the bundle values in
                // place of the key names.
                final String path = sep + resources.getString("storeBuyURL").trim()
                        + sep + resources.getString("buyURLTitle").trim()
                        + sep + titleId
                        + sep + resources.getString("buyURLVol").trim()
                        + sep + volNo;
                final StringBuilder URL = shareWord.append(protocol + "://" + domain + path);
                final String contentsURL = URL.toString();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType(resources.getString("textType").trim());
                intent.putExtra(Intent.EXTRA_TEXT, contentsURL);

                // If starting the chooser throws, a message dialog with a single OK button is
                // shown instead. The menu stays open either way, and the share event is logged in
                // both cases.
                try {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contents_share_sns)));
                } catch (final Exception e) {
                    // 対応アプリ無し
                    AlertDialogFactory.newBuilder(activity).setTitle(R.string.title_message).setMessage(activity.getString(R.string.not_supported_sns_application))
                            .setNegativeButton(activity.getString(R.string.ok), new DismissClickListener(1)).show();
                }

                // アナリティクス送信
                AnalyticsTracker.getInstance().logEvent("share");
                break;

            // キャンセル
            case DIALOG_CANCEL:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }
}
