/*
 * Acts on a result Intent for the web page activity: it either shows an error dialog described by
 * the intent's extras, or adds navigation extras and then opens the shelf or shows the download
 * dialog. Two intents are involved: the one passed in, which is edited and forwarded, and the
 * activity's own launch intent, which only decides the after-reading case. Several activity fields
 * (pendingUrl, needUpdate, finishRequested, startNextBookOnStop, pendingReload) are read and
 * written along the way.
 */
package app.webpage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.ResourceBundle;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;

import app.alert.AlertDialogFactory;

import app.afterreading.AfterReadingLauncher;
import app.afterreading.LaunchSource;
import app.analytics.AnalyticsTracker;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.format.EbookFormat;
import app.guidance.GuidanceManager;
import app.startup.ShelfOrigin;
import viewer.BinBUrls;

/**
 * 受け取ったIntentに従ってエラー表示または本棚への遷移を行う処理。
 */
public final class SearchShelfRunnable implements Runnable {
    public final WebPageBaseActivity activity;
    public final Intent intent;
    public final String schemaUrl;

    /**
     * @param wpaThis WebPageBaseActivity参照
     * @param intentData 本棚へ渡すIntent
     * @param schemaUrl スキームURL
     */
    public SearchShelfRunnable(final WebPageBaseActivity wpaThis, final Intent intentData, final String schemaUrl) {
        this.activity = wpaThis;
        this.intent = intentData;
        this.schemaUrl = schemaUrl;
    }

    /**
     * ブロードキャストを送信し本棚画面を起動する。
     */
    public final void launchShelf(Intent intent) {
        // The intent is broadcast first with its extras, and only then is the shelf activity
        // started with a separate new intent that carries just the screen name.
        intent.putExtra("coupon_from", LaunchSource.FROM_STORE);
        intent.putExtra("firebase_screen_name", this.activity.analyticsEvent);
        this.activity.activity.sendBroadcast(intent);
        // needUpdate is cleared on every shelf launch, after run() has already copied it into the
        // need_update extra.
        this.activity.needUpdate = false;

        Intent tmpIntent = new Intent(this.activity.activity, BSFragmentComposeActivity.class);
        tmpIntent.addFlags(131072);
        tmpIntent.putExtra("firebase_screen_name", this.activity.analyticsEvent);
        this.activity.startActivity(tmpIntent);

        this.activity.overridePendingTransition(2130771998, 2130771997);
        Logger2.traceExit();
    }

    @Override
    public final void run() {
        if (this.intent == null) {
            return;
        }

        Intent intent = this.intent;
        WebPageBaseActivity wpaThis = this.activity;
        boolean baseDialogFlag = false;

        // エラーダイアログ表示
        if (intent.getBooleanExtra("Error_Dialog_Is_Show", false)) {
            // The error branch releases the progress lock and drops any finish request, then
            // returns without any navigation.
            wpaThis.unlockScreenProgress();
            wpaThis.finishRequested = false;

            String msg;
            int alertMsgId = intent.getIntExtra("alertMsgId", -1);
            int alertTitleId;
            int posiId;
            String targetUrl;
            // -1 means no message resource: the text comes from the alertMsg extra; otherwise the
            // resource text is loaded and the dialog cannot be cancelled.
            if (alertMsgId == -1) {
                alertTitleId = intent.getIntExtra("alertTitleId", -1);
                msg = intent.getStringExtra("alertMsg");
                posiId = intent.getIntExtra("alertPosiId", -1);

                Logger2.trace();
                AlertDialog.Builder localBuilder = AlertDialogFactory.createBuilder(wpaThis);
                localBuilder.setTitle(alertTitleId);
                localBuilder.setMessage(msg);
                localBuilder.setPositiveButton(posiId, null);
                localBuilder.setOnKeyListener(new SearchKeyListener(2));
                localBuilder.create().show();
            } else {
                alertTitleId = intent.getIntExtra("alertTitleId", -1);
                posiId = intent.getIntExtra("alertPosiId", -1);
                targetUrl = wpaThis.getString(alertMsgId);

                Logger2.trace();
                AlertDialog.Builder localBuilder = AlertDialogFactory.createBuilder(wpaThis);
                localBuilder.setTitle(alertTitleId);
                localBuilder.setMessage(targetUrl);
                localBuilder.setPositiveButton(posiId, null);
                localBuilder.setOnKeyListener(new SearchKeyListener(2));
                localBuilder.setCancelable(false);
                localBuilder.create().show();
            }

            return;
        }

        // 試し読みの場合のレスポンス処理
        if (wpaThis.pendingUrl.length() == 0) {
            wpaThis.pendingUrl = "process_trial_reading_from_store";
        }

        ShelfOrigin primaryPage = (ShelfOrigin) intent.getSerializableExtra("primary_page");
        // These three primary pages ask the guidance manager to wait for the home sync.
        if (primaryPage == ShelfOrigin.DOWNLOAD_SHELF || primaryPage == ShelfOrigin.SAMPLE_SHELF || primaryPage == ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
            GuidanceManager.getInstance().setWaitToHomeSync(true);
        }

        intent.putExtra("End_SearchShelf", true);
        intent.putExtra("SchemaURL", this.schemaUrl);
        intent.putExtra("LastUrl", wpaThis.url);
        intent.putExtra("need_update", wpaThis.needUpdate);
        wpaThis.applyAccountChange(intent);

        // This check reads the activity's launch intent, not the forwarded one: the after-reading
        // action, or a BinB launch URL while an error page is shown, sets baseDialogFlag.
        if ((wpaThis.intent.getAction() != null) && (wpaThis.intent.getAction().equals("afterreadingviewerfront"))) {
            baseDialogFlag = true;
        } else {
            // AfterReadingLauncherのクラス初期化を行う
            ResourceBundle bundle = AfterReadingLauncher.bundle;
            if (BinBUrls.isBinBUrl(wpaThis.intent.getStringExtra("Extra_WebPageView_Url")) && ErrorDialogRunnable.getInstance().isErrorUrl(wpaThis.url)) {
                baseDialogFlag = true;
            }
        }

        if (baseDialogFlag) {
            // startNextBookOnStop mirrors the StartActivityNextBookStartUp extra, which is set to
            // true for every primary page except MULTIPLE_DOWNLOAD_SHELF.
            if (intent.getSerializableExtra("primary_page") != ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
                wpaThis.startNextBookOnStop = true;
                intent.putExtra("StartActivityNextBookStartUp", true);
            } else {
                wpaThis.startNextBookOnStop = false;
            }

            wpaThis.sendViewerEndBroadcast();
            intent.putExtra("ToStore", true);
            // When an error page is showing, LastUrl is replaced by the local error page URL built
            // from baseLocalURL and errorFile, and pendingUrl moves to the last-page marker.
            if (ErrorDialogRunnable.getInstance().isErrorUrl(wpaThis.url)) {
                intent.putExtra("LastUrl", WebPageBaseActivity.resourceBundle.getString("baseLocalURL").trim() + WebPageBaseActivity.resourceBundle.getString("errorFile").trim());
                wpaThis.pendingUrl = "process_trial_reading_from_last_page";
            }
        }

        ShelfOrigin primaryPageInfo = (ShelfOrigin) intent.getSerializableExtra("primary_page");
        boolean isSample = primaryPageInfo == ShelfOrigin.SAMPLE_SHELF;
        boolean resortFlag = primaryPageInfo == ShelfOrigin.FREE_READING;

        wpaThis.finishRequested = false;
        // Primary pages other than the sample and free-reading shelves go straight to the shelf
        // with pendingUrl emptied.
        if (!(isSample || resortFlag)) {
            wpaThis.unlockScreenProgress();
            wpaThis.pendingUrl = "";

            launchShelf(intent);

        } else {
            wpaThis.pendingReload = baseDialogFlag;
            // A missing Store_Dl_Status gives -1, which matches no ordinal, so unless the format
            // is DOTBOOK the download dialog is shown; a missing Format_Type falls back to
            // UNDEFINED's type.
            int statusCode = intent.getIntExtra("Store_Dl_Status", -1);
            EbookFormat format = EbookFormat.of(intent.getIntExtra("Format_Type", EbookFormat.UNDEFINED.getFormatType()));

            if (statusCode != BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal() && !EbookFormat.DOTBOOK.equals(format)) {
                // Coming from a last-page marker, the next-book start-up is turned off before the
                // download dialog opens.
                if (wpaThis.pendingUrl.equals("process_trial_reading_from_last_page") || wpaThis.pendingUrl.equals("process_trial_reading_from_last_page_product_details")) {
                    intent.putExtra("StartActivityNextBookStartUp", false);
                }

                String bookId = intent.getStringExtra("primary_title_id");
                String volumeId = intent.getStringExtra("primary_vol_no");
                String contentsId = intent.getStringExtra("Shelf_contents_Id");
                String titleName = intent.getStringExtra("primary_vol_name");
                Bundle bundle = new Bundle();
                bundle.putString("titleId", bookId);
                bundle.putString("volNo", volumeId);
                bundle.putString("titleName", titleName);
                bundle.putString("contentsId", contentsId);
                // downloadType 2 marks the sample shelf and 3 the free-reading shelf, the only two
                // primary pages that reach this branch.
                int type = isSample ? 2 : 3;
                bundle.putInt("downloadType", type);
                wpaThis.unlockScreenProgress();
                wpaThis.showDownloadDialog(intent, bundle);

                // This path skips launchShelf, so needUpdate is cleared here instead.
                wpaThis.needUpdate = false;
            } else {
                // This test reads the activity's primaryPage field, not the primary_page extra
                // used above.
                if (wpaThis.pendingReload && wpaThis.primaryPage == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER || wpaThis.primaryPage == ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER) {
                    intent.putExtra("StartActivityNextBookStartUp", false);
                }

                wpaThis.unlockScreenProgress();

                launchShelf(intent);
            }

            // The free-reading end-page event is logged only when baseDialogFlag was set,
            // whichever path ran.
            if (resortFlag && baseDialogFlag) {
                AnalyticsTracker.getInstance().logEvent("read_next_end_page_free_all");
            }
        }
    }

}
