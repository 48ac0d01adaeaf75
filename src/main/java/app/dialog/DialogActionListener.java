/*
 * Handles a button press for several dialogs, choosing the behaviour by the type fixed at
 * construction. Type 0 forwards the press as a broadcast, type 1 opens the login web page, and
 * type 2 deletes a limited content from the viewer. Any other type restores the viewer's full
 * screen and closes a bookmark dialog. target and context are untyped, so each branch casts them
 * to what its type expects, and a mismatched pair fails with a ClassCastException at click time.
 */
package app.dialog;

import app.analytics.AnalyticsTracker;
import app.bookmark.BookmarkDialogHelper;
import app.display.AppPaths;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.prefs.ViewerSettings;
import app.storage.BookDatabase;
import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.ViewerFooterView;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ResourceBundle;

// ダイアログのボタン操作を受け付けるリスナー クラス
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int type;
    /**
     * Depends on type: a Bundle for 0, an AlertDialog for 1, a ViewerFooterView for 2, otherwise a
     * BookmarkDialogHelper.
     */
    public final Object target;
    /**
     * Depends on type: a Context for 0 and 1, the title id String for 2, otherwise an Activity.
     */
    public final Object context;

    // TYPE 1 : ログイン催促ダイアログ (target : AlertDialog, context : Context)
    // TYPE 2 : リミテッドコンテンツ削除 (target : ViewerFooterView, context : タイトルID)
    // それ以外 : しおりダイアログ (target : BookmarkDialogHelper, context : Activity)
    public DialogActionListener(final int type, final Object target, final Object context) {
        this.type = type;
        this.target = target;
        this.context = context;
    }

    // TYPE : 各ダイアログ共通リスナー
    public DialogActionListener(final Context context, final Bundle bundle) {
        // Type 0 keeps the caller's bundle as target so it can be sent back in the broadcast.
        type = 0;
        this.context = context;
        target = bundle;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int id) {
        switch (type) {
            // TYPE : 各ダイアログ共通リスナー
            case 0:
                final Context ctx = (Context) context;
                // The action is the package name followed by "ActionDialogListener"; receivers
                // must match that exact string.
                final Intent intent = new Intent(ctx.getPackageName() + "ActionDialogListener");
                intent.putExtra("dialog_type", 2);

                // Copies the bundle, so adding the button id leaves the caller's bundle unchanged
                // for later presses.
                final Bundle b = new Bundle((Bundle) target);
                // id is the pressed button, for example -1 for DialogInterface.BUTTON_POSITIVE,
                // stored under alert_title_id.
                b.putInt("alert_title_id", id);
                intent.putExtras(b);

                ctx.sendBroadcast(intent);
                break;

            // TYPE : ログイン催促ダイアログ
            case 1:
                final Context context = (Context) this.context;

                final AlertDialog alertDialog = (AlertDialog) target;
                // A null target is allowed; the dialog is closed before leaving for the login
                // page.
                if (alertDialog != null) alertDialog.dismiss();

                // ログイン画面へ遷移
                final ResourceBundle resource = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
                // The protocol and member-input entries of the resources bundle are trimmed and
                // passed to WebViewUtil, which forms the URL.
                final String blSiteUrl = WebViewUtil.getBLSiteFixURLwithAff(
                        resource.getString("protocolHttps").trim(),
                        resource.getString("memberinputURL").trim()
                );
                final Intent blIntent = new Intent(context, WebPageViewComposeActivity.class);
                blIntent.putExtra("Extra_WebPageView_Url", blSiteUrl);
                // REORDER_TO_FRONT brings an existing web page activity forward instead of
                // stacking a second one.
                blIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // TASKの設定を行う
                context.startActivity(blIntent);
                // The zoom transition needs an Activity; other contexts open the page with the
                // default animation.
                if (context instanceof Activity)
                    ((Activity) context).overridePendingTransition(R.anim.zoom_enter2, R.anim.zoom_exit2);
                break;

            // TYPE : リミテッドコンテンツ削除
            case 2:
                final ViewerFooterView viewerFooterView = (ViewerFooterView) target;
                final String titleId = (String) this.context;

                try {
                    // Steps run in order: look up the title, delete its files, then update the
                    // shelf row. If any step throws, all later steps are skipped, including the
                    // footer update and analytics.
                    final BookTitleModel titleData = BookDatabase.getInstance().getBookTitle(titleId);
                    AppPaths.deleteBookFiles(titleData, viewerFooterView.activity);
                    BookDatabase.getInstance().updateShelfData(titleId);

                    // コンテンツリスト更新
                    viewerFooterView.removeContent(titleId);
                    // Only a viewer activity is told to sync the shelf, with the content, title
                    // and volume ids and the value 3.
                    if (viewerFooterView.activity instanceof ViewerBaseActivity) {
                        ((ViewerBaseActivity) viewerFooterView.activity).sendViewerShelfToShelf(titleData.getContentsID(), titleData.getTitleID(), titleData.getVolNo(), 3);
                    }
                    //アナリティクス:本棚からのコンテンツ削除
                    final Bundle bundle = new Bundle();
                    bundle.putString("select", "expiration");
                    AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                    AnalyticsTracker.getInstance().logEvent("remove_content_limited");

                } catch (final DatabaseException e) {
                    e.getMessage();
                    // Database and server failures are only logged; the click returns normally.
                    Logger2.logError();
                } catch (final ServerException e) {
                    e.getMessage();
                    Logger2.logError();
                }
                break;

            // TYPE : しおりダイアログ
            default:
                final BookmarkDialogHelper dialogHelper = (BookmarkDialogHelper) target;
                final Activity act = (Activity) this.context;
                dialogHelper.getClass();

                //viewer で表示している場合には全画面表示に戻す
                if (act instanceof ViewerBaseActivity) {
                    final ViewerBaseActivity base = (ViewerBaseActivity) act;
                    // Full screen is restored only inside a viewer and only when the stored
                    // setting is on; the dialog is then dismissed in every case.
                    if (ViewerSettings.INSTANCE.readBooleanSetting(act)) {  // 全画面での表示指定か
                        base.setFullScreen(true);
                    }
                }
                // ダイアログを閉じる
                dialogInterface.dismiss();
                break;
        }
    }
}
