/*
 * Handles a tap on one book in the viewer's book strip and decides whether to open it, warn about
 * an expired license or prepare the store page. Taps that come within
 * AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME of the last accepted tap are dropped, timed by the
 * adapter's shared lastClickTime. The row's element is then resolved to a BookTitleModel through
 * the controller, and the book already open is skipped. A downloaded book goes straight to
 * controller.onThumbnailClicked. A book that is downloading or not purchased, or any book when
 * ShelfUtil.checkLastMember returns true, first passes a license expiry check.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.display.Logger2;
import app.dialog.DialogActionListener;
import app.util2.AppHelper;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.HistoryShelfModel;
import jp.telbevo.reader.shelf.AbstractBSBaseFragment;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.telbevo.reader.util.web.WebViewUtil;
import app.license.BookLicenseChecker;
import app.startup.RestartClickListener;

public final class BookItemClickListener implements View.OnClickListener {
    public final BookListAdapter adapter;
    public final int position;

    public BookItemClickListener(BookListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        Logger2.trace();

        // 連打対策: 前回のクリックから一定時間内のクリックは無視する
        Date nowDate = new Date();
        // Example: if lastClickTime is 1000 ms and a tap comes at 1000 + ON_CLICK_IGNORE_TIME − 1,
        // the difference is under the limit, so the tap only clears the pressed tint.
        if ((nowDate.getTime() - adapter.lastClickTime) < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME) {

            // 押下表示を解除
            adapter.clearPressFeedback();

            return;
        }
        // Only accepted taps move the timestamp, so a burst of fast taps is measured from the last
        // tap that got through.
        adapter.lastClickTime = nowDate.getTime();

        BookTitleModel bookTitle = null;

        ViewerFooterView controller = adapter.controller;

        ArrayList elements = controller.contentsElements;
        GroupViewContentsArrayElement elm;
        // Bounds check because the position was fixed when the row was bound, while the
        // controller's element list is read now; a position past its end gives no book, and the
        // tap is ignored.
        if (position < elements.size()) {
            elm = (GroupViewContentsArrayElement) elements.get(position);
        } else {
            elm = null;
        }
        if (elm != null) {
            bookTitle = controller.findBookTitle(elm);
        }
        if (bookTitle == null)
        {
            // 本アイテムが取得できなければ表示できない
            return;
        }
        BookTitleModelSmall currentContents = controller.currentContents;
        if (currentContents != null &&
                currentContents.getContentsID().equals(bookTitle.getContentsID()))
        {
            // 開いているファイルをクリックしても表示しない
            return;
        }
        // The analytics event differs only by purchase state and is sent before the branches
        // below, even when they end up doing nothing.
        if (bookTitle.getPurchaseDate() == null)
        {
            AnalyticsTracker.getInstance().logEvent("select_content_not_purchased");
        }
        else
        {
            AnalyticsTracker.getInstance().logEvent("select_content_purchased");
        }

        // Branch order matters: a completed download opens whatever its purchase date; a purchased
        // book that is neither complete nor downloading does nothing unless
        // ShelfUtil.checkLastMember returns true.
        if(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookTitle.getStatus())
        {
            //ダウンロード完了
            controller.onThumbnailClicked(position);
        }
        else if(bookTitle.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOADING
                || bookTitle.getPurchaseDate() == null
                || ShelfUtil.checkLastMember(controller.activity))
        {
            BookLicenseChecker s = new BookLicenseChecker(bookTitle.getTitleID(), bookTitle.getVolNo());
            // When the license has expired, a dialog is shown and the tap stops here; the message
            // is HTML, and its view gets LinkMovementMethod so links inside it can be tapped.
            if (s.isExpired()) {
                Activity a = controller.activity;
                String str = ShelfUtil.getTimeLimitMessage(a);
                // The Yes button gets the controller and this book's contents ID, and the No
                // button gets a RestartClickListener.
                DialogActionListener cancelDlg = new DialogActionListener(
                        2, controller, bookTitle.getContentsID());
                RestartClickListener nextDlg = new RestartClickListener(2);

                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(a);
                builder.setTitle(R.string.dialog_alert_title)
                        .setMessage(Html.fromHtml(str))
                        .setPositiveButton(R.string.dialog_text_yes, cancelDlg)
                        .setNegativeButton(R.string.dialog_text_no, nextDlg);
                builder.setCancelable(true);

                // The message view is looked up after show, once the dialog's layout has been
                // installed.
                Dialog dlg = builder.create();
                dlg.show();
                TextView textView = (TextView) dlg.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                return;
            }
            // For an unpurchased book with a valid license, the store URL for this volume is built
            // in its affiliate form, a store-view event is logged, and the previous shelf ID is
            // added to history.
            if (bookTitle.getPurchaseDate() == null)
            {
                String url = WebViewUtil.getBLSiteURL(
                        controller.prevTitleId, // タイトルID
                        bookTitle.getVolNo(), // 絞込み条件のvol_no
                        16);

                // アフィリエイトURL取得
                try {
                    // If the built URL is malformed, the plain URL from getBLSiteURL is kept and
                    // only an error is logged.
                    URL oUrl = new URL(url);
                    url = WebViewUtil.getBLSiteURLwithAffNextURL(oUrl, "");
                }
                catch (MalformedURLException e) {
                    e.toString();
                    Logger2.error();
                }

                Bundle bundle = new Bundle();
                bundle.putString("select", "cover");
                bundle.putString("select_from_viewer", "viewer_bookshelf");
                AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);

                // 履歴追加
                int shelf_id = controller.prevShelfId;

                AppHelper helper = AppHelper.getInstance();
                HistoryShelfModel history = new HistoryShelfModel();
                // 選択した本棚IDをセット
                history.setShelfId(shelf_id);

                // 履歴保存
                helper.addToHistory(history);
            }
            else
            {
                // A purchased book that is still downloading, or that passed the checkLastMember
                // test, opens like a downloaded book once its license is valid.
                controller.onThumbnailClicked(position);
            }
        }
    }
}
