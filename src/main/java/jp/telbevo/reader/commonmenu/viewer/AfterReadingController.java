/*
 * Builds and launches the page shown after a book in the viewer is finished, and records where
 * that book was opened from. prepareAfterReadingData reads the ViewerBook from the viewer intent's
 * "viewerContents" extra, fills contentsId, titleId, volNo and afterReadingUrl, sets the viewer's
 * free-reading flag and picks fromViewerSource. openAfterReadingPage and sendAfterReadingBroadcast
 * both call it first and then copy those fields into an Intent: the first starts an activity, the
 * second sends a broadcast. Store-sample and recommend books get their own actions and analytics
 * values, and after launch their viewer is marked ended and finished.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.afterreading.AfterReadingLauncher;
import app.afterreading.ShelfCategory;
import app.afterreading.ShelfType;
import app.afterreading.ViewerBook;
import app.display.AppPaths;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ReadingStatus;
import app.error.ApiException;
import app.error.DatabaseException;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.startup.ShelfOrigin;
import app.storage.BookDatabase;
import jp.telbevo.reader.main.MainApplication;
import app.storage.ReaderModel;
import app.storage.BookApi;
import toast.ui.ToastFactory;
import toast.ui.ToastManager;
import app.ui.listeners.ViewerController;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.ResourceBundle;

import jp.telbevo.reader.model.BookTitleListModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

public final class AfterReadingController {
    public final ViewerBaseActivity viewer;

    public boolean hasPageLoaded = false;
    /**
     * isDateChanged compares today's date, formatted yyyy-MM-dd, with this value; a 1900 date
     * differs from any current date, so isDateChanged returns true until something stores today's
     * date here.
     */
    public String lastDate = "1900-01-01";
    /**
     * openAfterReadingPage sets this to true only for books outside the store-sample and recommend
     * categories.
     */
    public boolean finishedReading = false;
    public boolean isReadingEnded = false;
    /**
     * This field and the next three are filled by prepareAfterReadingData from the viewer's book;
     * they stay empty until it runs.
     */
    public String contentsId = "";
    public String titleId = "";
    public String volNo = "";
    public String afterReadingUrl = "";
    /**
     * Chosen by prepareAfterReadingData and sent as the "From_Viewer" extra; stays NONE until that
     * method runs.
     */
    public ShelfOrigin fromViewerSource = ShelfOrigin.NONE;
    /**
     * True on tablets as DeviceUtil.isTablet reports; when it is set, both launch methods show a
     * short toast before doing anything else.
     */
    public final boolean hasAfterReading;

    public AfterReadingController(ViewerBaseActivity viewer, ViewerBaseActivity activity) {
        this.viewer = viewer;
        this.hasAfterReading = DeviceUtil.isTablet();
    }

    /**
     * Opens the after-reading page for the current book, unless a coupon is active: then it sets
     * the controller's page offset to 1, shows the search input and returns without launching
     * anything.
     */
    public final void openAfterReadingPage() {
        ViewerController controller = viewer.mController;
        if (controller != null && controller.isCouponActive()) {
            controller.pageOffset = 1;
            controller.showSearchInput();
            return;
        }

        if (hasAfterReading) {
            try {
                // A failing toast is ignored so that the page still opens.
                ToastFactory.makeToast(viewer.getApplicationContext(), Toast.LENGTH_SHORT, "読後誘導ページ表示").show();
            } catch (Exception e) { /* ignore */ }
        }

        // Must run before the intent is built: it fills the ID and URL fields and
        // fromViewerSource, and it calls setFreeReading before isFreeReading is checked below.
        prepareAfterReadingData();
        ViewerBook book = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");
        boolean isFreeBooksRead = false;
        // Only free-reading books are looked up; a database error is logged and counted as not
        // read, which sends the user to the web page instead.
        if (ViewerBaseActivity.isFreeReading(viewer)) {
            try {
                isFreeBooksRead = BookDatabase.getInstance().isFreeReadingRead(book.getTitleID(), book.getVolNo());
            } catch (DatabaseException e) {
                Logger2.logError(e);
            }
        }
        Intent afterReadingIntent;
        if (isFreeBooksRead) {
            // A free book read to its end opens its after-reading page as its launcher builds it:
            // the book with its synopsis and the next promoted volume from the store's list.
            afterReadingIntent = new AfterReadingLauncher(book, viewer).createLaunchIntent();
        } else {
            // Books that are not a read free book open the web page at the URL
            // prepareAfterReadingData built.
            afterReadingIntent = new Intent(viewer.getApplicationContext(), WebPageViewComposeActivity.class);
            afterReadingIntent.putExtra("Extra_WebPageView_Url", this.afterReadingUrl);
        }


        // With this flag an already running instance of the target activity is brought to the
        // front of its task instead of a new one being stacked.
        afterReadingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        afterReadingIntent.putExtra("Book_TitleId", this.titleId);
        afterReadingIntent.putExtra("Book_VolumeNo", this.volNo);
        afterReadingIntent.putExtra("Contents_Id", this.contentsId);
        // the page's own end of the viewer (the next book read on the web) names the shelf that opened the book
        afterReadingIntent.putExtra("SHELF_UNIQUE_KEY", book.uniqueKey);

        // Previews pick the action by account status: unregistered users get the viewer-front
        // action, everyone else the details-page action, and both report analytics value 1. Other
        // books always use the viewer-front action and report 3 for free reading, 2 otherwise.
        if (book.shelfCategory == ShelfCategory.STORE_SAMPLE || book.shelfCategory == ShelfCategory.RECOMMEND) {
            if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.NOT_REGISTERED)
                afterReadingIntent.setAction("afterreadingviewerfront");
            else
                afterReadingIntent.setAction("startactivitydetailspage");
            afterReadingIntent.putExtra("Extra_Analytics_Finish_Reading", 1);
        } else {
            afterReadingIntent.setAction("afterreadingviewerfront");
            finishedReading = true; //閲覧終了フラグ
            if (book.shelfCategory == ShelfCategory.FREE_READING)
                afterReadingIntent.putExtra("Extra_Analytics_Finish_Reading", 3);
            else
                afterReadingIntent.putExtra("Extra_Analytics_Finish_Reading", 2);
        }

        afterReadingIntent.putExtra("From_Viewer", this.fromViewerSource);
        viewer.startActivity(afterReadingIntent);

        // For previews the viewer is marked ended, its bookmark state cleared and the store
        // marked, then after a 500 ms pause the viewer finishes; an interrupt only cuts the pause
        // short and is logged.
        if (book.shelfCategory == ShelfCategory.STORE_SAMPLE || book.shelfCategory == ShelfCategory.RECOMMEND) {
            viewer.setViewerEnd(true);
            if (viewer.mController != null) viewer.mController.bookmarkState = 0;
            ViewerBaseActivity.markToStore(viewer);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger2.logError(e);
            }
            viewer.finish();
        } else {
            ReadingStatus status = ReadingStatus.STATUS_INIT;
            ResourceBundle bundle = AppPaths.resources;
        }
    }


    /**
     * Picks the text by swipe direction: RIGHT gives the next-page string, DOWN the previous-page
     * string, and any other value, null included, the last-page string; the toast stays up for
     * 2000 ms.
     */
    public final void showPageMoveToast(SwipeDirection swipeDirection) {
        final ViewerBook book = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");

        // プレビューの場合はトーストしない
        if (book.shelfCategory == ShelfCategory.STORE_SAMPLE ||
                book.shelfCategory == ShelfCategory.RECOMMEND) {
            Logger2.logEnter();
            return;
        }

        String tempMessage = viewer.getBaseContext().getString(R.string
                .VIEWER_LAST_PAGE);

        if (SwipeDirection.RIGHT == swipeDirection) {
            tempMessage = viewer.getBaseContext().getString(R.string
                    .VIEWER_NEXT_PAGE);
        } else if (SwipeDirection.DOWN == swipeDirection) {
            tempMessage = viewer.getBaseContext().getString(R.string
                    .VIEWER_PREV_PAGE);
        }

        ToastManager.getInstance().showDuration(
            tempMessage,
            false,
            2000
        );
    }

    /**
     * Requires the "viewerContents" extra to hold a ViewerBook; the first getter call below runs
     * on it directly.
     */
    public final void prepareAfterReadingData() {
        Intent intent = viewer.getIntent();
        ViewerBook book = (ViewerBook) intent.getSerializableExtra("viewerContents");

        this.contentsId = book.getContentsID();
        this.titleId = book.getTitleID();
        this.volNo = book.getVolNo();

        String url = "";
        // Only SHELF and FREE_READING books get "0"; recommend, store-sample and every other
        // category keep "1".
        String iniFlg = "1";
        // Both branches pass the same title and volume, since the fields were just copied from
        // book; they differ only in iniFlg.
        if (book.shelfCategory == ShelfCategory.RECOMMEND || book.shelfCategory == ShelfCategory.STORE_SAMPLE) {
            url = WebViewUtil.getAfterReadingURL(book.getTitleID(), book.getVolNo(), iniFlg);
        } else {
            if (book.shelfCategory == ShelfCategory.SHELF || book.shelfCategory == ShelfCategory.FREE_READING) {
                iniFlg = "0";
            }
            url = WebViewUtil.getAfterReadingURL(this.titleId, this.volNo, iniFlg);
        }
        try {
            // If the URL is malformed, a warning is logged and afterReadingUrl keeps its previous
            // value, which is empty on the first call.
            this.afterReadingUrl = WebViewUtil.getBLSiteURLwithAffNextURL(new URL(url), "");
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.logWarning();
        }
        int recommendShelfId = 0;
        int sampleShelfId = 0;
        int freeReadingShelfId = 0;
        {
            // The special shelf IDs are read from the database on each call.
            sampleShelfId = BookDatabase.getInstance().getSampleShelfId();
            recommendShelfId = BookDatabase.getInstance().getRecommendShelfId();
            freeReadingShelfId = BookDatabase.getInstance().getFreeReadingShelfId();
        }

        // The flag is cleared first and set again only for the free-reading shelf, so a true value
        // from an earlier book does not carry over.
        ViewerBaseActivity.setFreeReading(viewer, false);
        final ShelfType shelfType = book.shelfType;

        // The checks run top to bottom and the first match wins. A book on the recommend shelf ID
        // whose type is RECOMMEND_SHELF becomes RECOMMEND_FROM_VIEWER, not HOME_SHELF_FROM_VIEWER;
        // a book with the sample shelf ID but another shelf type falls through to the later
        // checks.
        if (book.getShelfID() == sampleShelfId && shelfType == ShelfType.SAMPLE_SHELF) {
            fromViewerSource = ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER;
        } else if (book.getShelfID() == freeReadingShelfId) {
            ViewerBaseActivity.setFreeReading(viewer, true);
            fromViewerSource = ShelfOrigin.FREE_READING_FROM_VIEWER;
        } else if (shelfType == ShelfType.RECOMMEND_SHELF) {
            fromViewerSource = ShelfOrigin.RECOMMEND_FROM_VIEWER;
        } else if (book.getShelfID() == recommendShelfId || shelfType == ShelfType.HOME_SHELF) {
            fromViewerSource = ShelfOrigin.HOME_SHELF_FROM_VIEWER;
        } else if (shelfType == ShelfType.GROUP_SHELF) {
            fromViewerSource = ShelfOrigin.GROUP_SHELF_FROM_VIEWER;
        } else if (shelfType == ShelfType.SEARCH_SHELF) {
            // Search results get the store origin only for store samples; every other category
            // gets the default origin.
            final ShelfCategory category = book.shelfCategory;
            fromViewerSource = category == ShelfCategory.STORE_SAMPLE
                ? ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER
                : ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER;
        } else {
            fromViewerSource = ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER;
        }

        Objects.toString(fromViewerSource);
        Logger2.logInfo();
    }

    /**
     * Formats the current time in the default time zone and returns true when the result differs
     * from lastDate; it never updates lastDate itself.
     */
    public final boolean isDateChanged() {
        final long t = System.currentTimeMillis();
        final Date date = new Date(t);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (dateFormat.format(date).equals(this.lastDate)) {
            return false;
        }
        return true;
    }

    /**
     * Sends the same data as openAfterReadingPage, the URL included, as a broadcast through the
     * application context instead of starting an activity.
     */
    public final void sendAfterReadingBroadcast() {
        if (this.hasAfterReading) {
            try {
                ToastFactory.makeToast(viewer.getApplicationContext(), Toast.LENGTH_SHORT, "読後誘導ページ読み込み要求").show();
            } catch (Exception e) { /* ignore */ }
        }
        Context context = MainApplication.appContext;
        prepareAfterReadingData();
        final ViewerBook book = (ViewerBook) viewer.getIntent().getSerializableExtra("viewerContents");

        // The action is the package name with "afterreadingviewer" appended directly, with no
        // separator, so a receiver must register that exact string.
        Intent intent = new Intent(viewer.getPackageName() + "afterreadingviewer");
        intent.putExtra("Extra_WebPageView_Url", this.afterReadingUrl);
        intent.putExtra("Book_TitleId", this.titleId);
        intent.putExtra("Book_VolumeNo", this.volNo);
        intent.putExtra("Contents_Id", this.contentsId);
        intent.putExtra("From_Viewer", this.fromViewerSource);
        context.sendBroadcast(intent);
    }

    /** Set by ViewerStatusReceiver: the viewer was sent to the background, the next book starts up, reading ended. */
    public boolean suspended;
    public boolean nextBookStartUp;
    public boolean readFinished;
}
