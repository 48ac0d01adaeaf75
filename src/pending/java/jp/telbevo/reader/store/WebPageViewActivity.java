/*
 * Runs the in-app store inside a WebView and moves the user between store pages, the after-reading
 * page shown when a book ends, and the bookshelf activity. initWebView builds a WebIfHandler and a
 * WebViewSettings and attaches the listener classes below. Page start, finish and failure
 * callbacks update the shared fields currentUrl, initialUrl, trialMode and skipBackNavigation,
 * which later decide back navigation, toolbar items and what is reported to the shelf. Custom URL
 * schemes are parsed on a worker thread, and the result is posted back to ShelfLaunchRunnable,
 * which either opens a download dialog or broadcasts to the shelf and starts BSFragmentActivity. A
 * broadcast receiver registered in onCreate handles viewer start, viewer end and app-end events.
 * The returnToShelf methods each build the shelf broadcast and then bring the shelf activity
 * forward.
 */
package jp.telbevo.reader.store;

import L.A0_2;
import L.Z0_2;
import L.m0_2;

import account.AccountManager;
import account.DataRefresher;
import account.SampleUserHelper;
import account.SessionReset;
import account.StoreHistory;

import analytics.AnalyticsTracker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.telbevo.reader.model.BookTitleModel;

import core.AppBootstrap;
import core.AppSession;
import app.storage.BookDatabase;
import core.ExtraKeys;
import core.PermissionRequest;
import core.StoreCache;
import core.UaPolicy;

import dialog.AlertFactory;
import dialog.CustomDialog;
import dialog.DownloadDialogFragment;
import dialog.InfoDialog;
import dialog.MessageDialog;
import dialog.ProgressDialogFragment;

import app.error.DatabaseException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.telbevo.reader.R;
import jp.telbevo.reader.common.enumeration.FormatType;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.main.MainProcessActivity.StartPage;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfNavigator;
import jp.telbevo.reader.shelf.swiperefresh.ShelfSwipeRefreshLayout;
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity;
import app.websearch.LaunchOrigin;
import jp.telbevo.reader.util.web.IWebViewURL;
import jp.telbevo.reader.util.web.PageProgress;
import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewSettings;
import jp.telbevo.reader.util.web.WebViewUtil;
import jp.telbevo.reader.viewer.ViewerContents;

import navigation.BackDestination;
import navigation.StoreState;

import notice.NotificationHelper;

import settings.SettingsStore;

import theme.ThemeHelper;

import toolbar.ActionCallback;
import toolbar.ActionItem;
import toolbar.AppController;

import util.AppLog;
import util.LoginHelper;
import util.NetworkChecker;
import util.PermissionChecker;
import util.ServerSettings;
import util.StringUtil;
import util.TrackEvent;

import viewerutil.ViewerUtil;

public class WebPageViewActivity extends FragmentActivity
{
    private static final String TAG = "WebPageViewActivity";

    /**
     * Local page URLs built once from the resource bundle. Code throughout compares currentUrl and
     * history entries against these three to tell the local error and placeholder pages apart from
     * real store pages, for example to skip them on back or to drop them from history.
     */
    private final static String errorPageUrl;
    private final static String bibErrorPageUrl;
    private final static String dummyPageUrl;

    /**
     * Loaded once when the class is initialized and shared by every instance.
     * ResourceBundle.getString throws MissingResourceException for an absent key, so every key
     * read in this class must exist in the bundle.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    static
    {
        // Each local URL is the trimmed base local URL followed by the trimmed file name, so
        // surrounding whitespace in the bundle values never reaches the string comparisons.
        errorPageUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim();
        bibErrorPageUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("bibErrorFile").trim();
        dummyPageUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("dummyFile").trim();
    }

    /**
     * Pull-to-refresh wrapper around the WebView. onDestroy sets it to null, which is why most
     * users check it first. applyFullscreenForUrl and PageFinishedListener keep refresh disabled
     * on viewer and after-reading pages.
     */
    ShelfSwipeRefreshLayout swipeRefreshLayout;

    private WebView webView;
    private WebIfHandler webIfHandler;
    private StoreCache storeCache;
    private WebViewSettings webViewSettings;
    public FrameLayout maskView;
    private WebViewUtil webViewUtil;
    private Context appContext;
    /**
     * Page the activity treats as current. It starts from the launch extra and can be restored
     * from StoreHistory or saved state, and page callbacks replace it. PageStartedListener ignores
     * the local error pages, so it is PageFailureListener that switches it to one.
     */
    private String currentUrl;
    private AppController toolbarManager;
    /**
     * Intent that carries the book and page extras. onNewIntent, the endapp receiver branch and
     * onAfterReadingIntent replace it, and finishWithResult sets it to null after returning it as
     * the result.
     */
    private Intent launchIntent;
    private BroadcastReceiver receiver = null;

    /**
     * Shelf page the store was opened from, read from the From_Viewer extra. getSerializableExtra
     * gives null when the extra is absent, and isFromViewer and isFreeReadingPage then return
     * false.
     */
    private StartPage primaryPage = StartPage.NONE;
    /**
     * Book identity sent back to the shelf. It defaults to "0" and is only filled from the intent
     * when the store was opened from a viewer or with a viewer URL.
     */
    private String contentsId = "0";
    private String titleId = "0";
    private String volumeNo = "0";
    /**
     * Next volume number padded to three digits by getActionItems (7 becomes "007").
     * returnToDownloadShelf sends it as primary_vol_no.
     */
    private String defaultVolumeNo = "000";
    /**
     * Non-null only while a user-agent update runnable is queued. Every caller checks it for null
     * before startUiRunnableTask, so at most one update is pending at a time.
     */
    private Handler uiHandler = null;

    /**
     * URLスキーマ確認ダイアログ
     */
    private CustomDialog confirmDialog = null;
    /**
     * Checkbox of the scheme confirm dialog. If it is ticked when the user confirms,
     * WebViewUtil.setConfirmDialog(true) is called, and after that OpenBrowserListener and
     * UrlInterceptor open external URLs without asking.
     */
    private CheckBox dontAskCheckBox = null;
    /**
     * URL held while the confirm dialog is open. Both dialog buttons clear it.
     */
    private String pendingUrl = null;
    /**
     * Kept so that showNetworkErrorDialog does not open a second error dialog while one is still
     * on screen.
     */
    private InfoDialog networkErrorDialog = null;

    /**
     * Set when the page reports a completed purchase. It is sent as need_update in every shelf
     * broadcast and cleared after most of them, so the shelf refreshes once.
     */
    private boolean pendingShelfRefresh = false;
    /**
     * Set after a login or user change. applyShelfAction uses it up by setting the login-result
     * action on the next outgoing intent and then clearing it.
     */
    private boolean pendingShelfAction = false;
    /**
     * Set by onNewIntent. onResume runs onRestart while it is set, and onRestart clears it at the
     * end, so the URL and extras of each new intent are applied once.
     */
    private boolean newIntentReceived = false;
    /**
     * Sent as Extra_push_login_skip in the result intent built by finishWithResult.
     */
    private boolean pushLoginSkip = false;
    /**
     * Tells the shelf to open the next book. sendViewerEndBroadcast and onStop read it, so callers
     * set it before they broadcast.
     */
    private boolean startNextBookFlag = false;
    /**
     * When true, back navigation does not walk the WebView history. PageFinishedListener clears it
     * after it clears the history, once the loaded URL matches initialUrl according to
     * checkUrlExceptFreader.
     */
    private boolean skipBackNavigation = false;
    /**
     * URL the current visit started from. Checks against viewer URLs decide whether the store was
     * opened on top of the viewer, and PageFinishedListener moves it to the page where history was
     * last cleared.
     */
    private String initialUrl = "";

    /**
     * Page number and ratio taken from a review scheme by SchemaListener. A value that does not
     * parse sets both to null, and onAfterReadingIntent resets them.
     */
    private Integer naviReviewPage = null;
    private Float naviReviewRatio = null;

    /**
     * Category of the current URL, worked out by classifyPage. It picks the toolbar title and
     * decides whether the close action goes back in history or returns to the shelf.
     */
    private enum PageKind
    {
        OTHER,

        ACCOUNT_SETTING, ///!< アカウント設定
        POLICY,          ///!< 規約類
        CONTACT,         ///!< お問い合わせ

        CONTACT_COMPLETE,       ///!< お問い合わせ完了

        AFTER_READ      ///!< 読了
    }

    public final float textSize = 13.0F;
    private String loginUrl = null;
    /**
     * True only while toolbar action 3 runs returnToShelfDefault, so only that path sends
     * End_SearchShelf as true.
     */
    private boolean endSearchShelf = false;


    /**
     * Non-null while the basic-auth dialog is open. showAuthDialogInner returns early when it is
     * set, and both buttons set it back to null.
     */
    private AlertDialog authDialog = null;
    private EditText userNameField = null;
    private EditText passwordField = null;
    /**
     * Download dialog opened for sample or free books. isDialogShowing checks it to block toolbar
     * actions and scheme handling, and onResume looks at it for a retry that is still waiting.
     */
    private DownloadDialogFragment dialogFragment = null;
    /**
     * Read by the endapp receiver branch, which loads the dummy page only when this is true. It is
     * set in onResume.
     */
    private boolean resumed = true;
    private String loginCompleteUrl = null;
    /**
     * Trial-reading state as a string. It is empty when idle, set to from_store when a scheme is
     * handled, to from_last_page on an after-reading page and to from_last_page_product_details
     * after that. The shelf-return methods clear it.
     */
    private String trialMode = "";
    private ProgressDialogFragment progressDialog = null;
    /**
     * True from the moment a scheme parse is submitted until ShelfLaunchRunnable finishes, so
     * schemes that arrive in between are ignored.
     */
    private boolean schemaLoading = false;
    /**
     * デバイスDelete中フラグ
     */
    private boolean deviceDeleting = false;

    /**
     * Set when a sample or free scheme is handled from an after-reading page opened on the viewer.
     * onBackPressed then uses returnToShelfFromError once and clears it.
     */
    private boolean finishReadingPending = false;

    /**
     * Purchase-complete page. onBackPressed steps one entry further back when this page would be
     * the target, so the user does not land on it again.
     */
    private String defaultBackUrl = WebViewUtil.getBLSiteFixURL(resourceBundle.getString("protocolHttps").trim(), resourceBundle.getString("purchaseCompleteURL").trim());

    /**
     * Finish-reading analytics type taken from the intent (1 to 3). onResume reports it once and
     * then it is reset to 0.
     */
    private int finishReadingType = 0;

    /**
     * Delays in milliseconds: 500 before an exception sends the user to the shelf, 1500 before
     * returning to the shelf after member registration.
     */
    private final int delayShort = 500;
    private final int delayLong = 1500;

    /**
     * Last URL passed to the progress listener's start callback. onBackPressed only checks whether
     * it ends with the purchase path tested there.
     */
    private String lastStartedUrl = null;
    /**
     * Screen name from the last page-start callback, or "finishreading" after finish-reading
     * analytics. It goes into shelf intents and is set as the analytics screen.
     */
    private String firebaseScreenName = "store";

    /**
     * Set when returnToShelfWithError gets error code 20017. The activity then finishes right
     * away, and onDestroy keeps the saved last URL instead of clearing it.
     */
    private boolean finishOnExit = false;

    /**
     * Set by ExceptionListener before it returns to the shelf and reset in onStart. When set,
     * returnToShelfWithError does not hand an after-reading URL to the shelf as LastUrl.
     */
    private boolean exceptionFlag = false;

    /**
     * ビューアのようなフルスクリーン表示を制御するクラス.
     */
    private ViewerUtil.FullscreenController fullscreenController = null;


    private boolean isNeedUpdate()
    {
        return pendingShelfRefresh;
    }

    /**
     * Called by the receiver for the afterreadingviewer broadcast, when the viewer asks this
     * already-running store to show the after-reading page. If the intent has no URL extra,
     * currentUrl keeps its old value and becomes initialUrl.
     */
    void onAfterReadingIntent(Intent intent)
    {
        launchIntent = intent;
        if (intent.getStringExtra("Extra_WebPageView_Url") != null)
            currentUrl = launchIntent.getStringExtra("Extra_WebPageView_Url").toString();
        initialUrl = currentUrl;
        // History is dropped on the next finished page unless the current flow is a store trial
        // read. This test runs before trialMode may be cleared below.
        if (!trialMode.equals("process_trial_reading_from_store"))
        {
            skipBackNavigation = true;
        }
        // These three extras must be present here, because toString is called on each one
        // directly.
        contentsId = launchIntent.getStringExtra("Contents_Id").toString();
        titleId = launchIntent.getStringExtra("Book_TitleId").toString();
        volumeNo = launchIntent.getStringExtra("Book_VolumeNo").toString();
        if ((this.uiHandler == null) && (UaPolicy.getInstance().needsUpdate()))
        {
            startUiRunnableTask();
        }
        // With no trial flow the URL is simply loaded. In a trial flow the page may already be on
        // screen and must not be reloaded.
        if (this.trialMode.length() == 0)
        {
            this.webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
        } else {
            String tmpUrl = this.currentUrl;
            boolean finishReading;
            if (tmpUrl != null) {
                if (tmpUrl.contains("freader")) {
                    String[] tmpStr = tmpUrl.split("freader");
                    tmpUrl = tmpStr[0].substring(0, tmpStr[0].length() - 1);
                }
                // Same page already shown: the trial state is kept only if the requested URL is a
                // finish-reading URL. A different page is loaded and the trial state is dropped.
                if (tmpUrl.equals(this.webView.getUrl())) {
                    finishReading = this.currentUrl.contains("finish-reading");
                } else {
                    this.webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
                    finishReading = false;
                }
            } else {
                finishReading = false;
            }
            if (!finishReading) {
                this.trialMode = "";
            }
        }
        // Review values and the pending finish flag belong to the previous book, so they are reset
        // for the new one.
        this.naviReviewPage = null;
        this.naviReviewRatio = null;
        this.finishReadingPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result codes -1 and 1 are handled. This is the reply from the login screen started
        // in openMyPage with request code 0.
        if ((resultCode == -1) || (resultCode == 1))
        {
            String tmpAction = data.getAction();

            // A login result sets the action for the next shelf intent and refreshes the user
            // agent before returning to the shelf. Any other result is forwarded only if it
            // carries a WebView exception code.
            if ((tmpAction != null) && tmpAction.equals(getPackageName() + BSFragmentActivity.ACTION_LOGIN_RESULT))
            {
                this.pendingShelfAction = true;
                this.webViewUtil.setUserAgent(this.webView);
                returnToShelfDefault();
            }else{
                String tmpCode = data.getStringExtra("WebViewExceptionCode");
                if (tmpCode != null){
                    int webViewPlace = data.getIntExtra("WebViewPlace",0);
                    returnToShelfWithError(tmpCode, webViewPlace);
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Logs an analytics event whose place id is built from the user id when back is pressed on
        // the purchase page tested here.
        if (lastStartedUrl != null && lastStartedUrl.endsWith("/purchase/bitcash")) {
            AccountManager accountManager = AccountManager.getInstance();
            Bundle bitCashParam = new Bundle();
            bitCashParam.putString("place_uid", "bitcash_" + accountManager.getUserId());
            AnalyticsTracker.getInstance().logEvent("bug_check", bitCashParam);
        }

        // デバイス削除中は何もしない
        if (deviceDeleting) {
            return;
        }

        // Back first hides the offline mask if it is showing and does nothing more.
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
            return;
        }
        // Works out how many history entries to step back. It is -1 by default and -2 from a local
        // error or dummy page, or from an after-reading page other than the review page when the
        // visit did not start in the viewer, so the entry before that page is stepped over too.
        int defaultBackOffset = -1;
        if ((this.webView.getUrl() != null)
            && ((this.webView.getUrl().equals(errorPageUrl)) || (this.webView.getUrl().equals(dummyPageUrl)) || this.webView.getUrl().equals(bibErrorPageUrl))) {
            defaultBackOffset = -2;
        } else if (AfterReadingManager.getInstance().isAfterReadingUrl(this.webView.getUrl()) &&
            (this.webView.getUrl().indexOf(AfterReadingManager.getInstance().getLocalUrl(AfterReadingManager.LocalPage.REVIEW_HTML)) != 0) &&
            (!ViewerUtil.isViewerUrl(initialUrl))) {
            defaultBackOffset = -2;
        }

        // Skips the purchase-complete page. If the entry at -1 is that page, the offset becomes
        // -2.
        if (defaultBackUrl.equals(getUrlAtHistoryOffset(defaultBackOffset))) defaultBackOffset--;

        String strClose = resourceBundle.getString("bibCloseUrl");
        if ((strClose != null) && (this.currentUrl.contains(strClose)) && this.webView.canGoBackOrForward(defaultBackOffset))
        {
            String tmpUrl = getUrlAtHistoryOffset(defaultBackOffset);
            // On a close URL, keeps stepping back while the target entry is also a close URL.
            // getUrlAtHistoryOffset returns "" when the index is outside the list.
            while((tmpUrl != null) && (tmpUrl.contains(strClose)))
            {
                defaultBackOffset--;
                tmpUrl = getUrlAtHistoryOffset(defaultBackOffset);
            }
        }
        // The user agent is switched to match the target page before the WebView navigates. If
        // history cannot be used, the fallbacks go to the shelf, and the route depends on the
        // close URL, the viewer state and finishReadingPending.
        if (webView.canGoBackOrForward(defaultBackOffset) && !skipBackNavigation) {
            applyUserAgentForHistory(defaultBackOffset);
            this.webView.goBackOrForward(defaultBackOffset);
        } else if (this.currentUrl.contains(resourceBundle.getString("bibCloseUrl"))) {
            returnToShelfDefault();
        } else if (!AfterReadingManager.getInstance().isViewerOpened()) {
            if (finishReadingPending) {
                finishReadingPending = false;
                returnToShelfFromError();
            } else {
                returnToShelfDefault();
            }
        } else {
            returnToShelfFromViewer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        AppLog.debug(TAG, "start");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The theme has to be set before super.onCreate so that it applies to the window and
            // layout created afterwards.
            setTheme(new ThemeHelper().getThemeId());
            super.onCreate(savedInstanceState);
            // Without every required permission the store does not start and the activity finishes
            // at once.
            if (PermissionChecker.PermissionLevel.ALL_WITH_PERMISSION !=
                PermissionChecker.check(this, PermissionChecker.getRequiredPermissions())) {
                AppLog.info(TAG, "finish WebPageViewActivity");
                finish();
                return;
            }
            AppBootstrap.init(this);

            appContext = this;
            AppLog.debug(TAG, "WebPageView activity start!");
            launchIntent = getIntent();
            // A restored instance is not rebuilt. The activity finishes, and if it was opened in
            // front of the viewer it first tells the viewer to end.
            if (savedInstanceState != null)
            {
                if ((launchIntent.getAction() != null) && (launchIntent.getAction().equals("afterreadingviewerfront")))
                {
                    sendViewerEndBroadcast();
                }
                AppLog.info(TAG, "finish WebPageViewActivity");
                finish();
                return;
            }
            if (launchIntent.getStringExtra("Extra_WebPageView_Url") != null) {
                currentUrl = launchIntent.getStringExtra("Extra_WebPageView_Url").toString();
            }
            if (launchIntent.getStringExtra("Extra_WebPageView_Url") != null) {
                initialUrl = launchIntent.getStringExtra("Extra_WebPageView_Url").toString();
            }
            primaryPage = ((StartPage)launchIntent.getSerializableExtra("From_Viewer"));
            // Book ids are read only when the store was opened from a viewer. Here the extras must
            // be present because toString is called on each one.
            if ((isFromViewer()) || (ViewerUtil.isViewerUrl(currentUrl))) {
                contentsId = launchIntent.getStringExtra("Contents_Id").toString();
                titleId = launchIntent.getStringExtra("Book_TitleId").toString();
                volumeNo = launchIntent.getStringExtra("Book_VolumeNo").toString();
            }

            // Opened in front of the viewer for the after-reading page: the viewer is marked as
            // opened and starting, and the FailFinishReading suffix is added to both currentUrl
            // and initialUrl.
            if ((launchIntent.getAction() != null) && (launchIntent.getAction().equals("afterreadingviewerfront")))
            {
                AfterReadingManager.getInstance().setViewerOpened(true);
                AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.VIEWER_STARTING);
                initialUrl = currentUrl = currentUrl + resourceBundle.getString("FailFinishReading").trim();
            }
            // The content view and toolbar must be set up before findViewById can find the WebView
            // and the refresh layout.
            setToolbarLayout(R.layout.activity_webpage);
            webView = ((WebView)findViewById(R.id.web_page));
            webView.setBackgroundColor(-1);
            swipeRefreshLayout = ((ShelfSwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout));
            setupSwipeRefresh();
            webView.setScrollBarStyle(0);
            boolean isFromBinbViewer = launchIntent.getBooleanExtra("From_Binb_Viewer", false);
            // The From_Binb_Viewer flag is stored in the WebView's tag.
            webView.setTag(Boolean.valueOf(isFromBinbViewer));
            webViewUtil = new WebViewUtil();
            // Receives app-wide store and viewer events. Every action is the package name plus a
            // fixed suffix, the same list registered below.
            receiver = new BroadcastReceiver() {
                private void onAfterReadingEndConfirmed(DialogInterface dialog, int which) {
                    returnToShelfFromError();
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    // endapp either finishes the store, or, when the viewer is not starting, this
                    // is not the only activity on the stack and the store has been resumed, it
                    // clears the saved last URL and parks the WebView on the dummy page.
                    if (intent.getAction().equals(getPackageName() + "endapp")) {
                        if (intent.getBooleanExtra("endapptrue", false)) {
                            launchIntent = intent;
                            AppLog.info(TAG, "finish WebPageViewActivity");
                            WebPageViewActivity.this.finish();
                        } else if (AfterReadingManager.getInstance().getViewerState() != AfterReadingManager.ViewerState.VIEWER_STARTING
                                && ShelfNavigator.getStackDepth(WebPageViewActivity.this) != 1 && resumed) {
                            currentUrl = "";
                            initialUrl = "";
                            StoreHistory.getInstance().setLastUrl("");
                            StoreHistory.getInstance().save(context);
                            pendingShelfAction = false;
                            currentUrl = dummyPageUrl;
                            webViewUtil.wrapLoadUrl(webView, dummyPageUrl);
                        }
                    }
                    // The viewer asks for the after-reading page, and the URL and book are taken
                    // from the broadcast intent.
                    if (intent.getAction().equals(getPackageName() + "afterreadingviewer")) {
                        AfterReadingManager.getInstance().setViewerOpened(true);
                        AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.VIEWER_STARTING);
                        onAfterReadingIntent(intent);
                    }
                    // Viewer ended. Unless the viewer is going to the store, back history is
                    // dropped on the next finished page and the state becomes VIEWER_FINISHL,
                    // which PageFinishedListener resets to INIT.
                    if (intent.getAction().equals(getPackageName() + "EndVierwew")) {
                        AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.INIT);
                        AfterReadingManager.getInstance().setViewerOpened(false);
                        if (!intent.getBooleanExtra("ToStore", false) && launchIntent != null && launchIntent.getAction() != null
                                && !launchIntent.getAction().equals(getPackageName() + "endapp") && webView != null) {
                            skipBackNavigation = true;
                            AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.VIEWER_FINISHL);
                        }
                    } else if (intent.getAction().equals(getPackageName() + "StartUpLocalPushStartViewer")) {
                        if (dialogFragment != null) {
                            dialogFragment.dismissDialog();
                            dialogFragment = null;
                        }
                        returnToShelfLaunch();
                    } else if (intent.getAction().equals(getPackageName() + "End_After_Reading_Page")) {
                        new InfoDialog(WebPageViewActivity.this, R.string.title_support,
                                WebPageViewActivity.this.getApplicationContext().getString(R.string.confirm_query_afterreading_end),
                                R.string.close, (dialog, which) -> onAfterReadingEndConfirmed(dialog, which), null, Boolean.FALSE, Boolean.TRUE);
                    } else if (intent.getAction().equals(getPackageName() + "EndViewerClearAfterReading")) {
                        webViewUtil.wrapLoadUrl(webView, "");
                    }
                }
            };
            // The same six action strings the receiver tests above. The second argument is passed
            // to PermissionRequest.register as true.
            String[] tmpStr = { getPackageName() + "endapp", getPackageName() + "afterreadingviewer", getPackageName() + "EndVierwew", getPackageName() + "StartUpLocalPushStartViewer", getPackageName() + "End_After_Reading_Page", getPackageName() + "EndViewerClearAfterReading" };
            new PermissionRequest(this, this.receiver).register(tmpStr, true);
            // Refreshes the user-agent policy on the main thread if it is stale and no refresh is
            // queued yet.
            if ((uiHandler == null) && (UaPolicy.getInstance().needsUpdate()))
            {
                startUiRunnableTask();
            }
            // Wires up every WebView listener and then loads currentUrl, so the URL and book
            // fields must be set before this call.
            initWebView();
            // When the extra equals 1, the full-screen offline overlay is shown. Tapping it or any
            // later user action hides it.
            if (launchIntent.getIntExtra("Extra_Web_Mask_View_Request", 0) == 1)
            {
                maskView = ((FrameLayout)findViewById(R.id.mask_view));
                maskView.setOnClickListener(view -> onClickMaskView(view));

                FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);
                maskView.addView(new OfflineMaskView(this), localLayoutParams);
                maskView.setVisibility(View.VISIBLE);
            }
            loginUrl = WebViewUtil.getBLSiteFixURL(resourceBundle.getString("protocolHttps").trim(), resourceBundle.getString("loginURL").trim());
            loginCompleteUrl = WebViewUtil.getBLSiteFixURL(resourceBundle.getString("protocolHttps").trim(), resourceBundle.getString("loginCompleteURL").trim());
        } catch (SecurityException localSecurityException) {}
        // 全画面表示の設定を行う
        applyFullscreenForUrl(currentUrl);

        // 読了情報の振り分けを行う
        readFinishExtra();

        // Before API level R, fullscreen is restored through the old system UI visibility
        // callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final View tmpView = getWindow().getDecorView();
            tmpView.setOnSystemUiVisibilityChangeListener(
                visibility -> onSystemUiChanged(tmpView, visibility)
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.web_page, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Clean-up order: caches and dialogs first, then the WebView, whose clients are
            // detached and which is removed from the context menu before destroy, then the
            // receiver and listeners.
            super.onDestroy();
            if (storeCache != null) {
                storeCache.clear();
            }
            if ((isDialogShowing()) && (dialogFragment.getDialog().isShowing())) {
                dialogFragment.dismissDialog();
            }
            dialogFragment = null;

            if (this.webViewSettings != null) {
                this.webViewSettings.finish();
                this.webViewSettings = null;
            }

            if (this.webView != null) {
                this.webView.stopLoading();
                this.webView.setWebChromeClient(null);
                this.webView.setWebViewClient(null);
                unregisterForContextMenu(this.webView);
                this.webView.destroy();
                this.webView = null;
            }
            if (receiver != null) {
                unregisterReceiver(this.receiver);
                this.receiver = null;
            }
            swipeRefreshLayout = null;
            // Unless an error asked to keep it, the saved store URL is cleared so the next visit
            // does not reopen this page.
            if (!finishOnExit) {
                StoreHistory.getInstance().setLastUrl("");
                StoreHistory.getInstance().save(this);
            }
            // Resets the viewer state so a later store instance does not see a stale starting or
            // finished state.
            AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.INIT);
            if (webIfHandler != null) {
                webIfHandler.initListener();
                webIfHandler = null;
            }
        } catch (SecurityException localSecurityException) {}
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        launchIntent = intent;
        // Unlike onCreate, absent extras fall back to "0" here instead of throwing.
        contentsId = ( launchIntent.getStringExtra("Contents_Id") == null ? "0" : launchIntent.getStringExtra("Contents_Id").toString());
        titleId = ( launchIntent.getStringExtra("Book_TitleId") == null ? "0" : launchIntent.getStringExtra("Book_TitleId").toString());
        volumeNo = ( launchIntent.getStringExtra("Book_VolumeNo") == null ? "0" : launchIntent.getStringExtra("Book_VolumeNo").toString());
        primaryPage = ((StartPage)launchIntent.getSerializableExtra("From_Viewer"));
        // The new URL is applied later by onRestart, which onResume calls while this flag is set.
        newIntentReceived = true;
        finishReadingPending = false;

        // 読了情報の振り分けを行う
        readFinishExtra();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar controller handles the item first, and its own items stop here.
        if (getToolbarManager().onOptionsItemSelected(item)) {
            return true;
        }
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
        }
        switch (item.getItemId()){
            case R.id.menu_mypage:
            {
                AnalyticsTracker.getInstance().logEvent("view_login");
                openMyPage();
                break;
            }
            case R.id.menu_goshelf:
            {
                returnToShelfWithPrimary();
                break;
            }
            case R.id.menu_help:
            {
                openHelpPage();
                break;
            }
            case R.id.menu_memberinput:
            {
                openMemberInputPage();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        getToolbarManager().onPrepareOptionsMenu(menu);
        // On an after-reading page the menu is shown, unless the page is a sample page and the
        // user is not registered. Otherwise it is shown only to unregistered users.
        if ((this.webView != null) && (AfterReadingManager.getInstance().isAfterReadingUrl(this.currentUrl))
                && (!isSampleAfterReading(Boolean.TRUE))) return true;

        return AccountManager.getInstance().getRegistrationStatus() == AccountManager.RegistrationStatus.NOT_REGISTERED;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        dismissProgressDialog();
        // With no current URL, the last store URL saved in StoreHistory is used again through the
        // affiliate URL helper. A malformed or missing saved URL falls back to the local error
        // page.
        if (this.currentUrl == null) {
            String tmpStr = StoreHistory.getInstance().getLastUrl();
            if (tmpStr != null) {
                try {
                    this.currentUrl = WebViewUtil.getBLSiteURLwithAff(new URL(tmpStr));
                } catch (MalformedURLException malformedUrlException) {
                    AppLog.error("showStore() catched exception:" + malformedUrlException);
                    this.currentUrl = (resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
                }
            } else {
                this.currentUrl = (resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
            }
        }
        String tmpUrl = this.currentUrl;
        boolean removeUrl = false;
        String str1;
        if (this.launchIntent.getStringExtra("Extra_WebPageView_Url") != null)
        {
            str1 = this.launchIntent.getStringExtra("Extra_WebPageView_Url").toString();
        } else {
            str1 = "";
        }
        // 新しいIntentのURLが現在のURLと異なる場合はURLを更新する
        if ((newIntentReceived) && (!str1.equals(currentUrl))) {
            currentUrl = str1;
            initialUrl = str1;
        }

        this.primaryPage = ((StartPage)this.launchIntent.getSerializableExtra("From_Viewer"));
        if ((uiHandler == null) && (UaPolicy.getInstance().needsUpdate())) {
            startUiRunnableTask();
        }
        if ((isFromViewer()) || (ViewerUtil.isViewerUrl(currentUrl)))
        {
            if (this.launchIntent.getStringExtra("Contents_Id") != null) {
                this.contentsId = this.launchIntent.getStringExtra("Contents_Id").toString();
            }
            if (this.launchIntent.getStringExtra("Book_TitleId") != null) {
                this.titleId = this.launchIntent.getStringExtra("Book_TitleId").toString();
            }
            if (this.launchIntent.getStringExtra("Book_VolumeNo") != null) {
                this.volumeNo = this.launchIntent.getStringExtra("Book_VolumeNo").toString();
            }
        }
        // Chooses what to load. A new intent that opens in front of the viewer keeps an
        // after-reading page that is already shown. Otherwise a changed URL is loaded, a reload
        // extra loads the URL again without dropping history, and an error page left on screen is
        // replaced by currentUrl.
        if ((newIntentReceived) && (this.launchIntent.getAction() != null) && (this.launchIntent.getAction().equals("afterreadingviewerfront"))) {
            if (AfterReadingManager.getInstance().isAfterReadingUrl(tmpUrl)) {
                removeUrl = false;
            } else {
                this.webViewUtil.wrapLoadUrl(this.webView, this.initialUrl);
                removeUrl = true;
            }
        } else if (!tmpUrl.equals(this.currentUrl)) {
            this.webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
            removeUrl = true;
        } else if ((newIntentReceived) && (this.launchIntent.getBooleanExtra("Extra_WebPageView_Url_reload", false))) {
            this.webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
            removeUrl = false;
        } else {
            WebBackForwardList localWebBackForwardList = this.webView.copyBackForwardList();
            if ((localWebBackForwardList != null) && (localWebBackForwardList.getCurrentItem() != null)) {
                String tmpUrl2 = localWebBackForwardList.getCurrentItem().getUrl();
                if ((tmpUrl2 == null) || ((!tmpUrl2.equals(errorPageUrl)) && (!tmpUrl2.equals(bibErrorPageUrl)))) {
                    removeUrl = false;
                } else {
                    this.webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
                    removeUrl = true;
                }
            } else {
                removeUrl = false;
            }
        }
        applyFullscreenForUrl(this.currentUrl);
        // After a fresh load, history is dropped once the page finishes, so back does not return
        // to the earlier page.
        if (removeUrl) {
            skipBackNavigation = true;
        }
        this.newIntentReceived = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.debug(TAG, "start");
        // Only the URL is kept across state saves.
        this.currentUrl = savedInstanceState.getString("url");
    }

    @Override
    protected void onResume()
    {
        // A new intent's URL and extras are applied even when the system did not call onRestart.
        if (this.newIntentReceived) {
            onRestart();
        }
        super.onResume();

        // A download dialog left with a retry pending: if there is no error message the user is
        // asked to check again, otherwise to retry. Both confirmations open the dialog again with
        // the saved intent and arguments.
        if ((this.dialogFragment != null) && (this.dialogFragment.hasPendingRetry()))
        {
            Intent tmpIntent = this.dialogFragment.getPendingIntent();
            Bundle tmpBundle = this.dialogFragment.getArguments();
            if (this.dialogFragment.getErrorMessage().length() == 0)
            {
                new CustomDialog(this, R.string.store_download_checkfree_title, R.string.store_download_checkfree_msg, R.string.store_download_checkfree_exe, R.string.cancel,
                        (dialog, which) -> onResumeRetryConfirm(tmpIntent, tmpBundle, dialog, which), null);
            }
            else
            {
                new CustomDialog(this, R.string.store_download_checkfree_retry_title, R.string.store_download_checkfree_retry_msg, R.string.store_download_checkfree_exe, R.string.cancel,
                        (dialog, which) -> onResumeReturnConfirm(tmpIntent, tmpBundle, dialog, which), null);
            }
            this.dialogFragment.release();
            this.dialogFragment = null;
        }
        this.resumed = true;
        getToolbarManager().updateTitle();
        applyFullscreenForUrl(this.currentUrl);
        if ((this.uiHandler == null) && (UaPolicy.getInstance().needsUpdate())) {
            startUiRunnableTask();
        }
        // Reports finish-reading analytics here, once, after the page is visible.
        sendFinishReadingAnalytics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        AppLog.debug(TAG, "start");
        outState.putString("url", this.currentUrl);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.exceptionFlag = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // When the visit began in the viewer and the next book was requested, the viewer is told
        // it has ended, with the next-book flag and the shelf key taken from the launch intent.
        if ((ViewerUtil.isViewerUrl(initialUrl))&&(startNextBookFlag))
        {
            startNextBookFlag = false;
            initialUrl = currentUrl;
            Intent intent = new Intent(getPackageName() + "EndVierwew");
            intent.putExtra("StartActivityNextBookStartUp", true);
            intent.putExtra("SHELF_UNIQUE_KEY", launchIntent.getLongExtra("SHELF_UNIQUE_KEY",0L));
            appContext.sendBroadcast(intent);
        }
    }

    public AppController getToolbarManager() {
        // Calling this before onCreate has set the layout would run setContentView here.
        if (toolbarManager == null) setToolbarLayout(R.layout.activity_webpage);
        return toolbarManager;
    }

    /**
     * Drives the toolbar progress bar from WebView load progress and keeps currentUrl in line when
     * navigation crosses into or out of viewer or after-reading pages.
     */
    private class PageProgressListener implements PageProgress
    {
        private final int completeValue;
        private final int hideDelayMs;

        private int visibility;

        private PageProgressListener()
        {
            // The fields hold the final progress value and the hide delay, but the code below uses
            // the literals 100 and 500.
            completeValue = 100;
            hideDelayMs = 500;
            visibility = View.INVISIBLE;
        }

        private void hideProgressLater()
        {
            // Hides the bar only if no new load started in the meantime. progress() sets
            // visibility back to VISIBLE, so a load that starts within the 500 ms keeps the bar
            // shown.
            if (getToolbarManager().getProgressBar().getVisibility() == View.VISIBLE)
            {
                getToolbarManager().getProgressBar().setVisibility(visibility);
                if (visibility == View.INVISIBLE) {
                    setRefreshProgress(0);
                }
            }
        }

        @Override
        public void finish(String url) {}

        @Override
        public void progress(int progress)
        {
            if (getToolbarManager().getProgressBar() != null)
            {
                visibility = View.VISIBLE;
                if (getToolbarManager().getProgressBar().getVisibility() != View.VISIBLE)
                {
                    getToolbarManager().getProgressBar().setVisibility(View.VISIBLE);
                }
                getToolbarManager().getProgressBar().setProgress(progress);

                // At 100 the bar is scheduled to hide after 500 ms, and the swipe refresh spinner
                // is stopped at that point too.
                if (progress >= 100) {
                    // 0.5秒後にプログレスバーを非表示にする
                    visibility = View.INVISIBLE;
                    new Handler().postDelayed(
                            () -> hideProgressLater()
                            ,500L);
                }
            }
        }

        @Override
        public void start(String url)
        {
            lastStartedUrl = url;
            // Crossing between an after-reading page and another page, or between a viewer page
            // and a store page, always updates currentUrl and redraws the toolbar, because the
            // items and title differ.
            if (((AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)) && (!AfterReadingManager.getInstance().isAfterReadingUrl(url))) ||
                ((!AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)) && (AfterReadingManager.getInstance().isAfterReadingUrl(url))) ||
                ((ViewerUtil.isViewerUrl(currentUrl)) && (!ViewerUtil.isViewerUrl(url))) ||
                ((!ViewerUtil.isViewerUrl(currentUrl)) && (ViewerUtil.isViewerUrl(url))))
            {
                currentUrl = url;
                getToolbarManager().updateTitle();
                getToolbarManager().invalidate();
            }
            else
            {
                // Otherwise currentUrl changes here only when exactly one of the new and the
                // current URL is an excluded URL. A move between two normal pages is left to
                // PageStartedListener.
                if (!isExcludedUrl(url) || isExcludedUrl(currentUrl)) {
                    if (isExcludedUrl(url)) {
                        return;
                    }
                    if (!isExcludedUrl(currentUrl)) {
                        return;
                    }
                }
                currentUrl = url;
                getToolbarManager().updateTitle();
                getToolbarManager().invalidate();
            }
        }
    }

    private void setRefreshProgress(final int progress)
    {
        if (swipeRefreshLayout != null) swipeRefreshLayout.stopRefreshing(progress);
    }

    /**
     * Does no background work. It exists so that reload runs on the main thread in onPostExecute
     * after a refresh gesture.
     */
    private class ReloadTask extends AsyncTask<Void,Void,String[]>
    {
        protected String[] loadInBackground(Void... params)
        {
            return null;
        }

        protected void reloadWebView(String[] strings)
        {
            WebPageViewActivity.this.webView.reload();
            super.onPostExecute(strings);
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String[] result){reloadWebView(result);}
    }

    private void reloadAfterRefresh()
    {
        // Swipe refresh stays off until a page finishes loading and PageFinishedListener turns it
        // on again.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setSwipeRefreshEnabled(false);
            new ReloadTask().execute(new Void[0]);
        }
        // 2000 is passed to stopRefreshing, the same call that the progress listener makes with 0.
        setRefreshProgress(2000);
    }

    /**
     * Decides for each URL how the WebView loads it, based on the user-agent mode UaPolicy assigns
     * to that URL.
     */
    private class UrlInterceptor implements IWebViewURL
    {
        @Override
        public String convertUrlBeforeLoad(String url)
        {
            return url;
        }

        @Override
        public boolean webIfUrl(final String url)
        {
            UaPolicy.UserAgentMode localUserAgentMode = UaPolicy.getInstance().getMode(url);
            boolean isFromBinbViewer = launchIntent.getBooleanExtra("From_Binb_Viewer", false);
            // When ViewerUtil.isLoadTarget is false for the current and new URL, nothing is done
            // here and true is returned.
            boolean isSkipStart = ViewerUtil.isLoadTarget(currentUrl, url);
            boolean flag = true;
            if (!isSkipStart) return true;
            switch (localUserAgentMode) {
                case DEFAULT_UA:
                    if (webView != null) {
                        // Loads with the default user agent, and the helper's result becomes the
                        // return value.
                        flag = webViewUtil.wrapLoadUrlByDeaultUserAgent(webView, url);
                    }
                    break;
                case CUSTOM_UA:
                    if (webView != null) {
                        // Store close URL seen outside the viewer: history is skipped and the back
                        // logic handles leaving.
                        if (!ViewerUtil.isViewerUrl(url) && url.contains(resourceBundle.getString("bibCloseUrl"))) {
                            skipBackNavigation = true;
                            onBackPressed();
                            break;
                        }
                        // A contact page reached from the viewer is reloaded through the shelf
                        // instead of here.
                        if (isFromBinbViewer && url.contains(resourceBundle.getString("contactURL"))) {
                            reloadShelfUrl(url);
                            break;
                        }
                        // After-reading page when the visit began in the viewer and shelf id 6 was
                        // requested: the book is loaded from the database, its viewer is started
                        // again and the WebView is blanked. A database error ends the switch
                        // without loading.
                        if (AfterReadingManager.getInstance().isAfterReadingUrl(url)
                                && ViewerUtil.isViewerUrl(initialUrl)
                                && launchIntent.getIntExtra("OPEN_SHELF_ID", 1) == 6) {
                            try {
                                BookTitleModel tmpBookInfo = BookDatabase.getInstance().getBook(launchIntent.getStringExtra("Book_TitleId"), launchIntent.getStringExtra("Book_VolumeNo"), false, true);
                                Intent localIntent = ViewerUtil.createLauncher(WebPageViewActivity.this, tmpBookInfo).buildIntent(0);
                                localIntent.putExtra("SHELF_UNIQUE_KEY", launchIntent.getLongExtra("SHELF_UNIQUE_KEY", 0L));
                                startActivity(localIntent);
                                webViewUtil.wrapLoadUrl(webView, "");
                                return true;
                            } catch (DatabaseException databaseException) {
                                break;
                            }
                        }
                        webViewUtil.wrapLoadUrl(webView, url);
                    }
                    break;
                case OUTSITE_BROWER:
                    // External URL: the last loading URL is cleared, and the user is asked first
                    // unless the confirmation was turned off.
                    if (webViewSettings != null) {
                        webViewSettings.setLastLoadingUrl(null);
                    }
                    if (!WebViewUtil.isConfirmDialog()) {
                        showSchemaConfirmDialog(url, null);
                        break;
                    }
                    Uri tmpUri = Uri.parse(url);
                    Intent tmpIntent = new Intent("android.intent.action.VIEW", tmpUri);
                    WebViewUtil.startActivityIgnoreException(WebPageViewActivity.this, tmpIntent);
                    break;
                default:
                    if (webViewSettings != null) {
                        webViewSettings.setLastLoadingUrl(null);
                    }
                    break;
            }
            return flag;
        }
    }

    /**
     * Reacts to each page start. It tracks device deletion and trial-reading state and sends
     * screen analytics.
     */
    private class PageStartedListener implements WebIfHandler.OnReceivedPageStartedListener
    {
        private String parsedTitleId = "";

        /**
         * url内のtitle_id を取得する.
         */
        private void parseTitleId(){
            try {
                // Takes the text between "title_id" and "vol_no" and removes slashes, so
                // ".../title_id/123/vol_no/1" gives "123". Any failure, such as no "title_id" in
                // the URL, leaves it empty.
                parsedTitleId = currentUrl.split("title_id")[1].split("vol_no")[0].replace("/", "");
            } catch (Exception e) {
                parsedTitleId = "";
            }
        }

        /**
         * 表示中のページが同一titleIdとvolumeを含むかチェックする.
         * @return 同じ場合true
         */
        private boolean isSameTitleAndVolume(){
            if(currentUrl == null){
                return false;
            }

            // True when the current URL has the parsed title id and a vol_no part.
            return currentUrl.contains(parsedTitleId) && currentUrl.contains("vol_no");
        }

        @Override
        public void OnReceivedPageStarted(String url, String screenName)
        {
            AppLog.verbose(TAG, "OnReceivedPageStarted URL=" + url);
            // A device-delete page other than the confirmation page starts the deleting state,
            // which blocks back and the toolbar shelf action until logout completes or a load
            // fails.
            if ((url != null) && (url.contains("device-delete")) && (!url.contains("confirm")) && (!deviceDeleting))
            {
                deviceDeleting = true;
            }
            // Local error pages do not become currentUrl and do not change trialMode.
            if ((errorPageUrl.equals(url)) || (bibErrorPageUrl.equals(url)))
            {
                return;
            }
            currentUrl = url;
            applyFullscreenForUrl(url);
            // Reaching an after-reading page starts the last-page trial state. The next page moves
            // it to product_details, and it stays there while pages of the same title and volume
            // follow.
            if (AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)){
                trialMode = "process_trial_reading_from_last_page";
                parseTitleId();
            }else if(trialMode.equals("process_trial_reading_from_last_page") ||
                        (trialMode.equals("process_trial_reading_from_last_page_product_details") && isSameTitleAndVolume())){
                trialMode = "process_trial_reading_from_last_page_product_details";
            }
            try {
                firebaseScreenName = screenName;
                if (getApplication() != null) {
                    MainApplication mainApplication = (MainApplication)getApplication();
                    if (MainApplication.getCurrentActivity() instanceof WebPageViewActivity) {
                        boolean isViewerOpenAfterReading = (launchIntent.getAction() != null) &&
                                launchIntent.getAction().equals("afterreadingviewerfront");
                        if ("member_register".equals(screenName)) {
                            AnalyticsTracker.getInstance().logEvent("begin_sign");
                        } else if (isViewerOpenAfterReading) {
                            String originalUrl = url.indexOf("?") >= 0 ? url.substring(0, url.indexOf("?")) : url;
                            if (originalUrl.endsWith(WebViewSettings.URL_REGISTER_LANDING)) {
                                Bundle parameter = new Bundle();
                                if (AfterReadingManager.getInstance().isSampleContents(contentsId)) {
                                    parameter.putString("content_type", "sample");
                                } else {
                                    parameter.putString("content_type", "free");
                                }
                                AnalyticsTracker.getInstance().logEvent("begin_sign", parameter);
                            }
                        }
                        AnalyticsTracker.getInstance().setScreenName(WebPageViewActivity.this, screenName);
                    }
                }
            } catch (Exception e){
            }
        }
    }

    private class PageFinishedListener implements WebIfHandler.OnReceivedPageFinishedListener
    {
        @Override
        public void OnReceivedPageFinished(String url, String title)
        {
            AppLog.verbose(TAG, "OnReceivedPageFinished URL=" + url + " TITLE=" + title);

            // The device-delete state ends when the logout-complete page finishes loading.
            if((url != null) && (url.contains("logout-complete")) && (deviceDeleting)) {
                deviceDeleting = false;
            }
            if (AfterReadingManager.getInstance().getViewerState() == AfterReadingManager.ViewerState.VIEWER_FINISHL) {
                AfterReadingManager.getInstance().setViewerState(AfterReadingManager.ViewerState.INIT);
            }
            // Dropping history once the target page has loaded makes this page the start of
            // history, and initialUrl follows it.
            if ((skipBackNavigation)&&(WebViewUtil.checkUrlExceptFreader(initialUrl,url)))
            {
                initialUrl = url;
                webView.clearHistory();
                skipBackNavigation = false;
            }

            // The member check timestamp is updated only for real pages loaded while online.
            if ((!errorPageUrl.equals(url)) && (!bibErrorPageUrl.equals(url))
                    && (NetworkChecker.isConnected(WebPageViewActivity.this)))
            {
                webViewUtil.updateLastMemberCheck();
            }
            WebBackForwardList localWebBackForwardList = webView.copyBackForwardList();
            if (localWebBackForwardList.getSize() > 1)
            {
                // If the oldest history entry is a local error or dummy page, the whole history is
                // dropped so back cannot reach it.
                String backTmpUrl = localWebBackForwardList.getItemAtIndex(0).getUrl();
                if ((backTmpUrl.equals(errorPageUrl)) || (backTmpUrl.equals(dummyPageUrl)) ||
                    (backTmpUrl.equals(bibErrorPageUrl))) {
                    webView.clearHistory();
                }
            }
            if (swipeRefreshLayout != null) swipeRefreshLayout.setSwipeRefreshEnabled(((!ViewerUtil.isViewerUrl(currentUrl)) && (!AfterReadingManager.getInstance().isAfterReadingUrl(url))));
            // After-reading pages for purchased content refresh the store cache, but sample
            // content does not.
            if ((storeCache != null) && (!AfterReadingManager.getInstance().isSampleContents(contentsId)) &&
                (AfterReadingManager.getInstance().isAfterReadingUrl(url)))
            {
                storeCache.update(WebPageViewActivity.this);
            }
        }
    }

    private class PageFailureListener implements WebIfHandler.OnReceivedPageFailureListener
    {
        @Override
        public void OnReceivedPageFailure(int statusCode, String description, String failingUrl)
        {
            AppLog.verbose(TAG, "Http Status:" + statusCode + " (" + description + ") / URL=" + failingUrl);
            deviceDeleting = false;
            // Ordinary failures show the local error page, which is the separate viewer error page
            // when either URL is a viewer URL. After-reading failures show the offline sample or
            // purchase page instead.
            if (!AfterReadingManager.getInstance().isAfterReadingUrl(failingUrl))
            {
                currentUrl = ((!ViewerUtil.isViewerUrl(failingUrl)) && (!ViewerUtil.isViewerUrl(currentUrl)) ? errorPageUrl : bibErrorPageUrl);
                webViewUtil.wrapLoadUrl(webView, currentUrl);
            }
            else
            {
                String tmpUrl;
                if (AfterReadingManager.getInstance().isSampleContents(contentsId)) {
                    tmpUrl = AfterReadingManager.getInstance().getLocalUrl(AfterReadingManager.LocalPage.OFFLINE_SAMPLE_HTML);
                } else {
                    tmpUrl = AfterReadingManager.getInstance().getLocalUrl(AfterReadingManager.LocalPage.OFFLINE_PURCHASE_HTML);
                }
                // The offline page becomes the start of history, so back leaves it rather than
                // returning to the failed page.
                initialUrl = tmpUrl;
                skipBackNavigation = true;
                currentUrl = tmpUrl;
                webViewUtil.wrapLoadUrl(webView, tmpUrl);
                swipeRefreshLayout.setSwipeRefreshEnabled(false);
            }
        }
    }

    private void showNetworkErrorDialog()
    {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }
        networkErrorDialog = new InfoDialog(this, R.string.title_support, R.string.alert_network_misc_open_msg, R.string.close,
                (dialog, which) -> onNetworkErrorClose(dialog, which), false, true);
    }

    private void onNetworkErrorClose(DialogInterface dialog, int which)
    {
        // Closing the error dialog ends the store, after telling the viewer to end if the store
        // was opened from it.
        if (isFromViewer())
        {
            sendViewerEndBroadcast();
        }
        AppLog.info(TAG, "finish WebPageViewActivity");
        finish();
    }

    /**
     * Switches the user agent to the mode UaPolicy gives for the history entry at the offset, so
     * the restored page is requested with a matching agent. Other modes leave it unchanged.
     */
    private void applyUserAgentForHistory(int offset) {
        String tmpUrl = getUrlAtHistoryOffset(offset);
        UaPolicy.UserAgentMode mode = UaPolicy.getInstance().getMode(tmpUrl);
        switch (mode) {
            case DEFAULT_UA:
                webViewUtil.setDefaultUserAgent(webView);
                break;
            case CUSTOM_UA:
                webViewUtil.setUserAgent(webView);
                break;
            default:
                break;
        }
    }


    private class OpenBrowserListener implements WebIfHandler.OnReceivedOpenBrwserListener
    {
        private void openBrowser(String externalUrl, String baseUrl)
        {
            if (!WebViewUtil.isConfirmDialog()) {
                showSchemaConfirmDialog(externalUrl, baseUrl);
            }else {
                // No base URL is passed from here, so loadOrOpenUrl only opens the external URL.
                loadOrOpenUrl(externalUrl, baseUrl);
            }
        }

        @Override
        public void OnReceivedOpenBrwser(String url)
        {
            openBrowser(url, null);
        }
    }

    private class PurchaseCompleteListener implements WebIfHandler.OnPurchaseCompleteListener
    {
        @Override
        public void OnPurchaseComplete() {
            pendingShelfRefresh = true;
        }
    }

    private class MemberCompleteListener implements WebIfHandler.OnMemberCompleteListener
    {
        private void reloadStoreAfterDelay()
        {
            returnToShelfDefault();
        }

        @Override
        public void OnMemberRegisterComplete()
        {
            // The return to the shelf is delayed by 1500 ms and only happens when a session id is
            // present and not expired.
            if ((!StringUtil.isEmpty(SessionReset.getInstance().getSessionId()))&&(!SessionReset.getInstance().isExpired()))
            {
                new Handler().postDelayed(
                        () -> reloadStoreAfterDelay()
                        ,delayLong);
            }
        }
    }

    private class BasicAuthListener implements WebIfHandler.OnBasicAuthenticationListener
    {
        @Override
        public void OnBasicAuthEntry(final HttpAuthHandler handler, final String host, final String realm)
        {
            showAuthDialogInner(handler, host, realm);
        }
    }

    private class OfflineRefreshListener implements WebIfHandler.OnOfflineRefreshListener
    {
        @Override
        public void OnOfflineRefresh()
        {
            // Looks back through history from newest to oldest for the newest real page. With
            // history [a, b, error], index 3 is skipped and b is chosen. History is then cleared
            // and that page is reloaded.
            currentUrl = "";
            WebBackForwardList localWebBackForwardList = webView.copyBackForwardList();
            if (localWebBackForwardList.getSize() > 0) {
                for (int index = localWebBackForwardList.getSize(); index > 0; index--) {
                    WebHistoryItem localWebHistoryItem = localWebBackForwardList.getItemAtIndex(index - 1);
                    if (localWebHistoryItem != null) {
                        String historyUrl = localWebHistoryItem.getUrl();
                        if ((!errorPageUrl.equals(historyUrl)) && (!dummyPageUrl.equals(historyUrl)) &&
                            (!bibErrorPageUrl.equals(historyUrl))) {
                            currentUrl = historyUrl;
                            break;
                        }
                    }
                }
                webView.clearHistory();
            }
            // No real page in history: the launch URL is used, or the local error page if there is
            // none.
            if ((currentUrl == null) || ("".equals(currentUrl))) {
                if (launchIntent.getStringExtra("Extra_WebPageView_Url") != null) {
                    currentUrl = launchIntent.getStringExtra("Extra_WebPageView_Url").toString();
                } else {
                    currentUrl = (resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
                }
            }
            webViewUtil.wrapLoadUrl(webView, currentUrl);
        }
    }

    private class OfflineClosedListener implements WebIfHandler.OnOfflineClosedBinBViewerListener
    {
        @Override
        public void OnOfflineClosedBinBViewer()
        {
            returnToShelfDefault();
        }
    }

    private class RenderProcessGoneListener implements WebIfHandler.OnRenderProcessGoneListener
    {
        @Override
        public void OnRenderProcessGone()
        {
            // The renderer process is gone, so the old WebView cannot be used. It is detached,
            // removed from its parent and destroyed, then a new one is added to layout_main and
            // set up again, which reloads currentUrl.
            webViewSettings = null;
            if (webView != null) {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                unregisterForContextMenu(webView);
                ViewGroup parent = (ViewGroup)webView.getParent();
                if (parent != null)
                    parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            if (webIfHandler != null) {
                webIfHandler.initListener();
                webIfHandler = null;
            }
            FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);
            webView = new WebView(WebPageViewActivity.this);
            webView.setLayoutParams(localLayoutParams);
            webView.setBackgroundColor(-1);
            ((LinearLayout)findViewById(R.id.layout_main)).addView(webView);
            setupSwipeRefresh();
            webView.setScrollBarStyle(0);
            initWebView();
        }
    }

    private class CopyListener implements WebIfHandler.OnCopyListener
    {
        @Override
        public void OnCopyListener()
        {
            NotificationHelper.getInstance().showToast(getString(R.string.inapp_copy), false, 4000);
        }
    }

    private class SchemaListener implements WebIfHandler.OnReceivedSchemaListener
    {
        @Override
        public void OnReceivedSchema(String schema)
        {
            // A review scheme gives exactly two values, which are stored as page and ratio.
            // Nothing else happens for it.
            ArrayList<String> reviewValues = webViewUtil.parseSchemaNavigationReview(schema);
            //ここでレビューのURLスキームか判定
            if ((2 == reviewValues.size()) && (reviewValues.get(0) != null) && (reviewValues.get(1) != null))
            {
                String valueNaviReview = reviewValues.get(0);
                String ratioNaviReview = reviewValues.get(1);
                try
                {
                    naviReviewPage = Integer.valueOf(valueNaviReview);
                    naviReviewRatio = Float.valueOf(ratioNaviReview);
                }
                catch (NumberFormatException numberFormatException)
                {
                    AppLog.verbose(TAG, "valueNaviReview is invalid.");

                    naviReviewPage = null;
                    naviReviewRatio = null;
                }
                return;
            }

            if (appContext != null)
            {
                // Only one scheme is handled at a time, and none while the download dialog is up.
                if (isDialogShowing() || schemaLoading) {
                    return;
                }
                WebPageViewActivity.this.showProgressDialog();

                // The parse runs on a single-thread executor and its result is posted to a handler
                // on the main looper. isTerminated is true only after a shutdown, which is never
                // requested here, so the flag is set to true.
                Handler handler = H.h_2.a(Looper.getMainLooper());
                SchemaParseRunnable parseRunnable = new SchemaParseRunnable(handler, schema);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(parseRunnable);
                setSchemaLoadingFlag(!executor.isTerminated());
            }
            else
            {
                // With no context left the store simply finishes.
                AppLog.info(TAG, "finish WebPageViewActivity");
                WebPageViewActivity.this.finish();
            }
        }

        @Override
        public void OnReceivedUrl(String url)
        {
            WebPageViewActivity.this.returnToShelfDefault();
        }
    }

    private void startUiRunnableTask()
    {
        AppLog.debug(TAG, "Runnable start.");
        // new Handler() uses the calling thread's looper, so this has to be called on the main
        // thread. The runnable clears uiHandler after updating UaPolicy.
        uiHandler = new Handler();
        Runnable runnable = () -> onRunnableEnd();
        uiHandler.post(runnable);
    }

    private void onRunnableEnd()
    {
        UaPolicy.getInstance().update();
        uiHandler = null;
        AppLog.debug(TAG, "Runnable end.");
    }

    private void setSchemaLoadingFlag(boolean loading)
    {
        schemaLoading = loading;
    }

    private class SchemaParseRunnable implements Runnable
    {
        private final Handler handler;
        private final String schema;

        public SchemaParseRunnable(Handler handler, String schema)
        {
            this.handler = handler;
            this.schema = schema;
        }

        @Override
        public void run() {
            // Runs on the executor thread. parseSchema may return an intent or null, and
            // ShelfLaunchRunnable handles both on the main thread.
            Intent intent = webViewUtil.parseSchema(WebPageViewActivity.this, schema);
            ShelfLaunchRunnable shelfRunnable = new ShelfLaunchRunnable(intent, schema);
            handler.post(shelfRunnable);
        }
    }

    private class ShelfLaunchRunnable implements Runnable
    {
        private Intent intent;
        private String schemaUrl;

        public ShelfLaunchRunnable(Intent intent, String schemaUrl)
        {
            this.intent = intent;
            this.schemaUrl = schemaUrl;
        }

        private void showAlert()
        {
            // The local named titleId holds the message resource id. -1 means no id, and the
            // message text extra is used instead.
            int titleId = intent.getIntExtra("alertMsgId", -1);
            if (titleId == -1)
            {
                new InfoDialog(WebPageViewActivity.this, intent.getIntExtra("alertTitleId", -1), intent.getStringExtra("alertMsg"), intent.getIntExtra("alertPosiId", -1), null);
            }
            else
            {
                new InfoDialog(WebPageViewActivity.this, intent.getIntExtra("alertTitleId", -1), titleId, intent.getIntExtra("alertPosiId", -1), null);
            }
        }

        private void launchShelf(Intent shelfIntent)
        {
            // The shelf gets the coupon origin and the screen name. After the broadcast, the shelf
            // activity is brought forward with the flag value passed to addFlags.
            shelfIntent.putExtra("coupon_from", ViewerContents.CouponFrom.FROM_STORE);
            shelfIntent.putExtra("firebase_screen_name", firebaseScreenName);
            // 送信
            appContext.sendBroadcast(shelfIntent);
            pendingShelfRefresh = false;
            // Shelfを新規立ち上げ
            Intent localIntent = new Intent(appContext, BSFragmentActivity.class);
            localIntent.addFlags(131072);
            localIntent.putExtra("firebase_screen_name", firebaseScreenName);
            startActivity(localIntent);
            overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
            AppLog.info(TAG, "start of BSFragmentActivity");
        }

        @Override
        public void run()
        {
            // No intent means the scheme produced no action, so the loading state is simply
            // cleared.
            if (intent == null)
            {
                WebPageViewActivity.this.dismissProgressDialog();
                WebPageViewActivity.this.setSchemaLoadingFlag(false);
                return;
            }
            if (intent != null)
            {
                if (intent.getBooleanExtra("Error_Dialog_Is_Show", false))
                {
                    WebPageViewActivity.this.dismissProgressDialog();
                    WebPageViewActivity.this.setSchemaLoadingFlag(false);
                    showAlert();
                    return;
                }
                // A scheme handled outside any trial flow starts the from_store state.
                if (WebPageViewActivity.this.trialMode.length() == 0) {
                    WebPageViewActivity.this.trialMode = "process_trial_reading_from_store";
                }

                StartPage positionPage = (StartPage) intent.getSerializableExtra("primary_page");
                // Download, sample and multiple-download targets mark the shelf for a refresh.
                if((positionPage == StartPage.DOWNLOAD_SHELF) ||
                        (positionPage == StartPage.SAMPLE_SHELF)||
                        (positionPage == StartPage.MULTIPLE_DOWNLOAD_SHELF)){
                    SettingsStore.getInstance().setNeedsShelfRefresh(true);
                }

                this.intent.putExtra("End_SearchShelf", true);
                this.intent.putExtra("SchemaURL", this.schemaUrl);
                this.intent.putExtra("LastUrl", currentUrl);
                this.intent.putExtra("need_update", WebPageViewActivity.this.isNeedUpdate());
                WebPageViewActivity.this.applyShelfAction(this.intent);
                // The store counts as opened from the viewer for the after-reading page if the
                // launch action says so, or if it was launched with a viewer URL and now shows an
                // after-reading page.
                boolean isViewerOpenAfterReading = (launchIntent.getAction() != null) &&
                        (launchIntent.getAction().equals("afterreadingviewerfront"));
                if(!isViewerOpenAfterReading){
                    if(ViewerUtil.isViewerUrl(launchIntent.getStringExtra("Extra_WebPageView_Url")) &&
                            AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)){
                        isViewerOpenAfterReading = true;
                    }
                }
                if(isViewerOpenAfterReading) {
                    // The next book opens automatically except for multiple downloads. The flag is
                    // set before sendViewerEndBroadcast because that broadcast carries it.
                    if ((StartPage) intent.getSerializableExtra("primary_page") != StartPage.MULTIPLE_DOWNLOAD_SHELF) {
                        startNextBookFlag = true;
                        intent.putExtra("StartActivityNextBookStartUp", startNextBookFlag);
                    } else {
                        startNextBookFlag = false;
                    }
                    sendViewerEndBroadcast();
                    intent.putExtra("ToStore", true);
                    // The shelf gets the error page as LastUrl rather than the after-reading page,
                    // so the store is not reopened on it.
                    if (AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)){
                        String tmpErrorUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim();
                        intent.putExtra("LastUrl", tmpErrorUrl);
                        trialMode = "process_trial_reading_from_last_page";
                    }
                }
                boolean isSample = ((StartPage)intent.getSerializableExtra("primary_page")) == StartPage.SAMPLE_SHELF;
                boolean isFree = ((StartPage)intent.getSerializableExtra("primary_page")) == StartPage.FREE_READING;
                WebPageViewActivity.this.setSchemaLoadingFlag(false);

                // Anything other than a sample or free target goes straight to the shelf.
                if ((!isSample) && (!isFree))
                {
                    WebPageViewActivity.this.dismissProgressDialog();
                    WebPageViewActivity.this.trialMode = "";
                    launchShelf(this.intent);
                }
                else
                {
                    finishReadingPending = isViewerOpenAfterReading;

                    int storeStatus = intent.getIntExtra("Store_Dl_Status", -1);
                    FormatType formatType = FormatType.of(intent.getIntExtra("Format_Type", FormatType.UNDEFINED.getFormatType()));
                    // A sample or free book that is not yet downloaded, and is not in the DOTBOOK
                    // format, opens the download dialog instead of the shelf. In the last-page
                    // trial flows the next-book start is turned off.
                    if ((storeStatus != BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal()) && (!FormatType.DOTBOOK.equals(formatType)))
                    {
                        if ((WebPageViewActivity.this.trialMode.equals("process_trial_reading_from_last_page")) || (WebPageViewActivity.this.trialMode.equals("process_trial_reading_from_last_page_product_details")))
                        {
                            intent.putExtra("StartActivityNextBookStartUp", false);
                        }

                        String primaryTitleId = intent.getStringExtra("primary_title_id");
                        String primaryVolNo = intent.getStringExtra("primary_vol_no");
                        String positionShelfContentsId = intent.getStringExtra("Shelf_contents_Id");
                        String primaryVolName = intent.getStringExtra("primary_vol_name");
                        Bundle localBundle = new Bundle();
                        localBundle.putString(DownloadDialogFragment.ARG_TITLE_ID, primaryTitleId);
                        localBundle.putString(DownloadDialogFragment.ARG_VOL_NO, primaryVolNo);
                        localBundle.putString(DownloadDialogFragment.ARG_VOL_NAME, primaryVolName);
                        localBundle.putString(DownloadDialogFragment.ARG_CONTENTS_ID, positionShelfContentsId);
                        localBundle.putInt(DownloadDialogFragment.ARG_TYPE, isSample ? DownloadDialogFragment.TYPE_SAMPLE : DownloadDialogFragment.TYPE_FREE);
                        WebPageViewActivity.this.dismissProgressDialog();
                        WebPageViewActivity.this.showResumeFragment(intent, localBundle);
                        WebPageViewActivity.this.pendingShelfRefresh = false;
                    }
                    else
                    {
                        // For these viewer origins the next-book start is turned off before going
                        // to the shelf.
                        if (((finishReadingPending) && (primaryPage == StartPage.SAMPLE_SHELF_FROM_VIEWER)) || (primaryPage == StartPage.SEARCH_SHELF_STORE_FROM_VIEWER))
                        {
                            intent.putExtra("StartActivityNextBookStartUp", false);
                        }
                        WebPageViewActivity.this.dismissProgressDialog();
                        launchShelf(this.intent);
                    }
                    if ((isFree) && (isViewerOpenAfterReading))
                    {
                        AnalyticsTracker.getInstance().logEvent("read_next_end_page_free_all");
                    }
                }
            }
        }
    }

    private void showSchemaConfirmDialog(String strPageUrl, final String externalUrl){

        // すでに同じダイアログが表示されている場合は、処理をおわりにする。
        if (confirmDialog != null && confirmDialog.isShowing()){
            return;
        }

        // The dialog uses the checkbox layout. pendingUrl holds the URL to open on confirm, and
        // the second argument becomes the base URL that is loaded afterwards.
        View layout = LayoutInflater.from(this).inflate(R.layout.dailog_alert_checkbox, (ViewGroup)findViewById(R.id.checkbox_root_margin));

        dontAskCheckBox = (CheckBox)layout.findViewById(R.id.checkbox);

        pendingUrl = strPageUrl;

        ((TextView)layout.findViewById(R.id.message)).setTextColor(Color.BLACK);
        dontAskCheckBox.setTextColor(Color.BLACK);

        confirmDialog = new CustomDialog(this, 2131887162, layout, R.string.close, R.string.cancel,
                (dialog, which) -> onSchemaConfirm(externalUrl, dialog, which),
                (dialog, which) -> onSchemaCancel(dialog, which), true);
    }

    private void loadOrOpenUrl(String externalUrl, String baseUrl){
        // The external URL opens in another app through startActivityIgnoreException. A non-empty
        // base URL is then loaded here as well, and a null external URL shows the network error
        // dialog.
        if(externalUrl != null) {
            Uri tmpUri = Uri.parse(externalUrl);
            Intent tmpIntent = new Intent(Intent.ACTION_VIEW, tmpUri);
            WebViewUtil.startActivityIgnoreException(this, tmpIntent);
            if(baseUrl != null && !"".equals(baseUrl)) {
                currentUrl = baseUrl;
                this.webViewUtil.wrapLoadUrl(this.webView, baseUrl);
            }
        }else{
            showNetworkErrorDialog();
        }
    }

    /*
        confirmDialogによるUriActivityの起動
        */
    private void onSchemaConfirm(String baseUrl, DialogInterface dialog, int which)
    {
        // A ticked checkbox turns the confirmation off for every later external URL.
        if (dontAskCheckBox.isChecked()){
            WebViewUtil.setConfirmDialog(true);
        }
        loadOrOpenUrl(pendingUrl, baseUrl);
        pendingUrl = null;
        confirmDialog = null;
    }

    /*
    confirmDialogによるURLスキームのブロック
    */
    private void onSchemaCancel(DialogInterface dialog, int which)
    {
        pendingUrl = null;
        confirmDialog = null;
    }

    /*
           サンプルかどうかの判定
           */
    public boolean isSampleAfterReading(Boolean loggedIn)
    {
        // True when the current URL is a sample after-reading page (the sample path plus "/1", or
        // either offline sample file) and the user is unregistered. When FALSE is passed, the
        // registration test is skipped.
        if (currentUrl != null)
        {
            String strPrimarySample = resourceBundle.getString("primarySample").trim() + File.separator + "1";
            String strAfterReadingOfflineSampleFile = resourceBundle.getString("AfterReadingOfflineSampleFile").trim();
            String strAfterReadingOfflineSampleTabFile = resourceBundle.getString("AfterReadingOfflineSampleTabFile").trim();
            if (((this.currentUrl.contains(strPrimarySample)) || (this.currentUrl.contains(strAfterReadingOfflineSampleFile)) || (this.currentUrl.contains(strAfterReadingOfflineSampleTabFile)))
                    && ((AccountManager.getInstance().getRegistrationStatus() == AccountManager.RegistrationStatus.NOT_REGISTERED) || (!loggedIn.booleanValue())))
            {
                return true;
            }
        }
        return false;
    }

    public void showProgressDialog(){
        // A new progress dialog is added only if none is showing.
        if (progressDialog == null || !progressDialog.isShowing()){
            progressDialog = ProgressDialogFragment.newInstance(R.layout.dailog_progressbar);
            FragmentTransaction tmpTransaction = getSupportFragmentManager().beginTransaction();
            tmpTransaction.add(progressDialog, null);
            tmpTransaction.i();
        }
    }

    public void returnToShelfWithError(String errorCode, int place)
    {
        // Central route back to the shelf. It decides the LastUrl the store reopens at, adds error
        // details and brings the shelf forward.
        String lastUrl = "";
        trialMode = "";
        sendViewerEndBroadcast();
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        applyShelfAction(localIntent);
        localIntent.putExtra("Store_State", StoreState.NORMAL);
        localIntent.putExtra("End_SearchShelf", endSearchShelf);
        localIntent.putExtra("primary_page", StartPage.NONE);
        localIntent.putExtra("Shelf_contents_Id", "");
        // Current page is a real page: an excluded URL is replaced by the error page and
        // initialUrl is cleared. Otherwise the page is kept unless it is a close or error URL, or
        // an exception happened on an after-reading page. The WebView is then blanked.
        if ((currentUrl != null) &&
                (!currentUrl.equals(dummyPageUrl)) &&
                (!currentUrl.equals(errorPageUrl)) &&
                (!currentUrl.equals(bibErrorPageUrl)))
        {
            if (isExcludedUrl(currentUrl))
            {
                AppLog.debug(TAG, "webPageFromWebBack mLastUrl = " + currentUrl);
                localIntent.putExtra("LastUrl", resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
                initialUrl = "";
            }
            else
            {
                if ((!currentUrl.contains(resourceBundle.getString("bibCloseUrl"))) && (!currentUrl.contains(resourceBundle.getString("binbError")))
                        && ((!exceptionFlag) || (!AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl))))
                {
                    localIntent.putExtra("LastUrl", currentUrl);
                }
                else
                {
                    localIntent.putExtra("LastUrl", "");
                }
                webViewUtil.wrapLoadUrl(webView, "");
            }
        }
        else
        {
            // Current page is a local page: the newest history entry that is not local, not a
            // viewer URL and not a close URL becomes LastUrl, and history is cleared.
            WebBackForwardList tmpList = webView.copyBackForwardList();
            if (tmpList.getSize() > 0)
            {
                for (int index = tmpList.getSize(); index > 0; index--)
                {
                    WebHistoryItem tmpHistory = tmpList.getItemAtIndex(index - 1);
                    if (tmpHistory != null)
                    {
                        String tmpUrl = tmpHistory.getUrl();
                        if ((!errorPageUrl.equals(tmpUrl)) && (!dummyPageUrl.equals(tmpUrl)) && (!ViewerUtil.isViewerUrl(tmpUrl)) && (!bibErrorPageUrl.equals(tmpUrl)) &&
                                (!tmpUrl.contains(resourceBundle.getString("bibCloseUrl"))))
                        {
                            lastUrl = tmpUrl;
                            break;
                        }
                    }
                }
                webView.clearHistory();
            }
            localIntent.putExtra("LastUrl", lastUrl);
        }
        localIntent.putExtra("need_update", isNeedUpdate());
        if ((isFromViewer()) && (AccountManager.getInstance().getRegistrationStatus() != AccountManager.RegistrationStatus.NOT_REGISTERED)) {
            localIntent.putExtra("ToStore", true);
        }
        // With an error code, place 0 becomes 3 on an after-reading page. errorCode must be
        // numeric, because Integer.parseInt throws otherwise. Code 20017 finishes this activity
        // after the shelf starts.
        if (errorCode != null)
        {
            localIntent.putExtra("WebViewExceptionCode", errorCode);
            if (place == 0) {
                if (AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl)) {
                    localIntent.putExtra("WebViewPlace", 3);
                } else {
                    localIntent.putExtra("WebViewPlace", 0);
                }
            } else {
                localIntent.putExtra("WebViewPlace", place);
            }
            if (Integer.parseInt(errorCode) == 20017) {
                finishOnExit = true;
            }
        }else if (place == 4) {
            localIntent.putExtra("WebViewPlace", 0);
            localIntent.putExtra(ExtraKeys.MESSAGE_TYPE, 3);
        }

        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        Intent tmpIntent = new Intent(this, BSFragmentActivity.class);
        tmpIntent.addFlags(131072);
        startActivity(tmpIntent);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        AppLog.info(TAG, "start of BSFragmentActivity");
        if (finishOnExit) {
            finish();
        }
    }

    /**
     * True for URLs on the configured domain that match any of the five shelf, landing or coupon
     * keys. Each test is a regex ".*" + domain + key + ".*", with the domain and key used as regex
     * text as they are.
     */
    private boolean isExcludedUrl(final String url)
    {
        String strBaseUrl = ServerSettings.getInstance().getDomain().trim();
        String strAirBookShelfUrl = resourceBundle.getString("AirBookShelfURL").trim();
        String strAirBookLandingUrl = resourceBundle.getString("AirBookLandingPageURL").trim();
        String strDigiplusUrl = resourceBundle.getString("DigiplusURL").trim();
        String strDigiplusLandingUrl = resourceBundle.getString("DigiplusLandingURL").trim();
        String strDigiplusCouponUrl = resourceBundle.getString("DigiplusCouponURL").trim();

        // 例外リダイレクト先URLと同じ→true
        boolean isExcluded = false;

        if ((url != null) &&
                (url.matches(".*" + strBaseUrl + strAirBookShelfUrl + ".*") ||
                        url.matches(".*" + strBaseUrl + strAirBookLandingUrl + ".*")))
        {
            isExcluded = true;
        }

        // digiplus追加処理
        if (((url != null) &&
                (url.matches(".*" + strBaseUrl + strDigiplusUrl + ".*") ||
                        url.matches(".*" + strBaseUrl + strDigiplusLandingUrl + ".*") ||
                        url.matches(".*" + strBaseUrl + strDigiplusCouponUrl + ".*")))){
            isExcluded = true;
        }

        return isExcluded;
    }

    private PageKind classifyPage(String url)
    {
        PageKind localPageKind = PageKind.OTHER;
        // Every pattern is ".*" + domain + "/" + key + ".*". After-reading keys also match when
        // the URL ends with the key, which covers the local offline files.
        String strBaseUrl = ".*" + ServerSettings.getInstance().getDomain().trim() + "/";
        String tmpStr;
        if (url != null)
        {
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(resourceBundle.getString("memberinputURL").trim());
            localArrayList.add(resourceBundle.getString("memberinfoinputURL").trim());
            localArrayList.add(resourceBundle.getString("memberconfirmURL").trim());
            localArrayList.add(resourceBundle.getString("memberregisterURL").trim());
            localArrayList.add(resourceBundle.getString("tempCompleteURL").trim());
            localArrayList.add(resourceBundle.getString("loginURL").trim());
            localArrayList.add(resourceBundle.getString("loginForgotURL").trim());

            ArrayList localArrayList2 = new ArrayList();
            tmpStr = resourceBundle.getString("privacyURL").trim();
            // Privacy and license URLs are cut at "#", so these two values must contain "#", or
            // substring throws.
            localArrayList2.add(tmpStr.substring(0, tmpStr.indexOf("#")));
            tmpStr = resourceBundle.getString("licenseURL").trim();
            localArrayList2.add(tmpStr.substring(0, tmpStr.indexOf("#")));
            localArrayList2.add(resourceBundle.getString("ContentLicenseURL").trim());
            localArrayList2.add(resourceBundle.getString("cookiePolicyURL").trim());
            ArrayList localArrayList3 = new ArrayList();
            localArrayList3.add(resourceBundle.getString("contactCompleteURL").trim());
            ArrayList localArrayList4 = new ArrayList();
            localArrayList4.add(resourceBundle.getString("contactURL").trim());
            ArrayList localArrayList5 = new ArrayList();
            localArrayList5.add(resourceBundle.getString("AfterReadingURL").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingOfflineSampleFile").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingOfflinePurchaseFile").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingReviewFile").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingOfflineSampleTabFile").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingOfflinePurchaseTabFile").trim());
            localArrayList5.add(resourceBundle.getString("AfterReadingReviewTabFile").trim());

            // Groups are checked in order and the first match wins. Contact complete is tested
            // before contact, so a URL matching both gets CONTACT_COMPLETE. null or no match gives
            // OTHER.
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
            {
                tmpStr = strBaseUrl + (String)localIterator.next() + ".*";
                if (url.matches(tmpStr)) {
                    return PageKind.ACCOUNT_SETTING;
                }
            }
            localIterator = localArrayList2.iterator();
            while (localIterator.hasNext())
            {
                tmpStr = strBaseUrl + (String)localIterator.next() + ".*";
                if (url.matches(tmpStr)) {
                    return PageKind.POLICY;
                }
            }
            localIterator = localArrayList3.iterator();
            while (localIterator.hasNext())
            {
                tmpStr = strBaseUrl + (String)localIterator.next() + ".*";
                if (url.matches(tmpStr)) {
                    return PageKind.CONTACT_COMPLETE;
                }
            }
            localIterator = localArrayList4.iterator();
            while (localIterator.hasNext())
            {
                tmpStr = strBaseUrl + (String)localIterator.next() + ".*";
                if (url.matches(tmpStr)) {
                    return PageKind.CONTACT;
                }
            }
            localIterator = localArrayList5.iterator();
            while (localIterator.hasNext())
            {
                tmpStr = (String)localIterator.next();
                if ((url.matches(strBaseUrl + tmpStr + ".*")) || (url.matches(".*" + tmpStr))) {
                    return PageKind.AFTER_READ;
                }
            }
        }

        return localPageKind;
    }

    private void sendViewerEndBroadcast()
    {
        Intent localIntent = new Intent(getPackageName() + "viewer_end");
        // Carries the current next-book flag, so callers set startNextBookFlag before calling
        // this.
        localIntent.putExtra("StartActivityNextBookStartUp", startNextBookFlag);
        appContext.sendBroadcast(localIntent);
    }

    private String getUrlAtHistoryOffset(int offset)
    {
        // getItemAtIndex gives null for an index outside the list, so an offset past either end
        // returns "".
        WebBackForwardList list = webView.copyBackForwardList();
        WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex() + offset);
        return item != null ? item.getUrl() : "";
    }

    public void setupSwipeRefresh()
    {
        if (swipeRefreshLayout != null) {
            // The refresh layout is tied to the current WebView. RenderProcessGoneListener calls
            // this again for the new WebView.
            swipeRefreshLayout.setRefreshTarget(webView, this::reloadAfterRefresh);
        }
    }

    private void setToolbarLayout(int layoutId)
    {
        // Sets the content view and attaches the toolbar controller with this activity's callback,
        // then draws the title and items once.
        setContentView(layoutId);
        toolbarManager = AppController.attach(this);
        toolbarManager.setCallback(new ToolbarCallback());
        toolbarManager.updateTitle();
        toolbarManager.invalidate();
    }

    private void initWebView()
    {
        // Every listener is attached before currentUrl is loaded, so the first page's callbacks
        // are not missed. This runs in onCreate and again after a renderer crash.
        webIfHandler = new WebIfHandler();
        webViewSettings = new WebViewSettings(webView, new PageProgressListener(), webIfHandler, new UrlInterceptor(), this);
        webIfHandler.setOnSetUserIDListener(new UserIdListener());
        webIfHandler.setOnReceivedSchemaListener(new SchemaListener());
        webIfHandler.setOnReceivedPageStartedListener(new PageStartedListener());
        webIfHandler.setOnReceivedPageFinishedListener(new PageFinishedListener());
        webIfHandler.setOnReceivedPageFailureListener(new PageFailureListener());
        webIfHandler.setOnReceivedOpenBrwserListener(new OpenBrowserListener());
        webIfHandler.setOnPurchaseCompleteListener(new PurchaseCompleteListener());
        webIfHandler.setOnBasicAuthenticationListener(new BasicAuthListener());
        webIfHandler.setOnOfflineRefreshListener(new OfflineRefreshListener());
        webIfHandler.setOnOfflineClosedBinBViewerListener(new OfflineClosedListener());
        webIfHandler.setOnMemberCompleteListener(new MemberCompleteListener());
        webIfHandler.setOnRenderProcessGoneListener(new RenderProcessGoneListener());
        webIfHandler.setOnCopyListener(new CopyListener());
        webIfHandler.setOnExceptionListener(new ExceptionListener());
        webViewUtil.wrapLoadUrl(this.webView, this.currentUrl);
    }

    private class UserIdListener implements WebIfHandler.OnSetUserIDListener {
        @Override
        public void OnSetUserID(String userId){
            AccountManager accountManager = AccountManager.getInstance();
            // registUserId gives the new id or null. On a user change, a non-empty id logs a
            // login-others event and the change is applied. For a previous sample user the
            // revision code is cleared and sample data is migrated.
            String newId = webViewUtil.registUserId(userId);
            if (newId != null){
                if (webViewUtil.isChangeUser()){
                    if (newId.length() > 0){
                        AnalyticsTracker.getInstance().logEvent("login_others");
                    }
                    LoginHelper.onUserChanged(appContext);
                }else if(webViewUtil.isSamplePreviousUser()){
                    webViewUtil.clearRevisionCode();
                }
                pendingShelfAction = true;
                webViewUtil.setUserAgent(webView);
                if (webViewUtil.isSamplePreviousUser()) {
                    new SampleUserHelper(appContext).migrate();
                }
            }
            // Data refresh and login state update run on every call, even when the id is
            // unchanged.
            DataRefresher.getInstance().refresh();
            AppSession.getInstance().setTrigger(TrackEvent.WebPageViewActivity_OnSetUserID);
            AppSession.getInstance().updateLoginState(getApplicationContext(), accountManager.getLoginState());
        }

        @Override
        public void OnSetUserID(String userId,String additionalMessage){
            // Sets the login-result flag, runs the plain handler, and shows any non-empty extra
            // message in a dialog.
            pendingShelfAction = true;
            OnSetUserID(userId);
            if ((additionalMessage != null) && (!additionalMessage.equals(""))) {
                new MessageDialog(WebPageViewActivity.this, 2131887105, additionalMessage, R.string.close, null);
            }
        }

        private Boolean isMemberInfoUrl(String urlPage){
            // True when the URL has the domain followed by the member info input path.
            return urlPage.contains(ServerSettings.getInstance().getDomain().trim() + "/" + resourceBundle.getString("memberinfoinputURL").trim());
        }

        @Override
        public void OnSetUserInfo(String userId,String userInfo){
            AccountManager accountManager = AccountManager.getInstance();
            String newId = webViewUtil.registUserIdkey(userId,userInfo);
            if (newId != null){
                if (webViewUtil.isChangeUser()){
                    if (newId.length() > 0){
                        AnalyticsTracker.getInstance().logEvent("login_others");
                    }
                    LoginHelper.onUserChanged(appContext);
                    // A user change also refreshes the user-agent policy. For a previous sample
                    // user, the viewer is told to end.
                    if ((uiHandler == null) && (UaPolicy.getInstance().needsUpdate()))
                    {
                        startUiRunnableTask();
                    }
                }else if(webViewUtil.isSamplePreviousUser()){
                    webViewUtil.clearRevisionCode();
                    sendViewerEndBroadcast();
                }
                pendingShelfAction = true;
                webViewUtil.setUserAgent(webView);
                if (webViewUtil.isSamplePreviousUser()){
                    new SampleUserHelper(appContext).migrate();
                }
            }
            DataRefresher.getInstance().refresh();
            AppSession.getInstance().setTrigger(TrackEvent.WebPageViewActivity_OnSetUserInfo);
            AppSession.getInstance().updateLoginState(getApplicationContext(), accountManager.getLoginState());
            // After user info is set, the store returns to the shelf unless the visit started on
            // the member info input page.
            if(initialUrl != null && !isMemberInfoUrl(initialUrl)){
                returnToShelfLaunch();
            }
        }
    }

    private void showAuthDialogInner(HttpAuthHandler handler, final String host, final String realm)
    {
        if (authDialog != null) {
            return;
        }
        // The fields are created new for each dialog and read back in onAuthProceed.
        userNameField = new EditText(getApplicationContext());
        passwordField = new EditText(getApplicationContext());
        authDialog = AlertFactory.createAuthDialog(this, userNameField, passwordField, R.string.webauth_dialog_input_id, R.string.webauth_dialog_input_pass, R.string.ok,
                (dialog, which) -> onAuthProceed(host, realm, handler, dialog, which),
                (dialog, which) -> onAuthCancel(handler, dialog, which));
        authDialog.show();
    }

    private void onAuthCancel(HttpAuthHandler handler, DialogInterface dialog, int which)
    {
        handler.cancel();
        authDialog = null;
    }


    private void onAuthProceed(String host, String realm, HttpAuthHandler handler, DialogInterface dialog, int which)
    {
        String userName = userNameField.getText().toString();
        String password = passwordField.getText().toString();
        // Credentials are stored through WebViewSettings.setBasicAuth before the request proceeds
        // with them.
        this.webViewSettings.setBasicAuth(host, realm, userName, password);
        handler.proceed(userName, password);
        authDialog = null;
    }


    private void returnToShelfWithPrimary()
    {
        // Returns to the shelf position the store was opened from, with the book ids, so the shelf
        // can show that book.
        sendViewerEndBroadcast();
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        localIntent.putExtra("Store_State", StoreState.NORMAL);
        localIntent.putExtra("primary_page", this.primaryPage);
        localIntent.putExtra("primary_title_id", this.titleId);
        localIntent.putExtra("primary_vol_no", this.volumeNo);
        localIntent.putExtra("Shelf_contents_Id", this.contentsId);
        localIntent.putExtra("need_update", isNeedUpdate());
        applyShelfAction(localIntent);
        if ((isFromViewer()) && (AccountManager.getInstance().getRegistrationStatus() != AccountManager.RegistrationStatus.NOT_REGISTERED)) {
            localIntent.putExtra("ToStore", true);
        }
        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        AppLog.info(TAG, "start of BSFragmentActivity");
    }

    private void returnToShelfDefault()
    {
        // Same as returnToShelfWithError with no error code and place 0.
        returnToShelfWithError(null, 0);
    }

    private void openHelpPage()
    {
        AppLog.trace("webPageGoHelp() start");
        String strBaseUrl = resourceBundle.getString("protocolHttps").trim();
        String strMyPageUrl = resourceBundle.getString("storeHelpUrl").trim();
        String strProxy = resourceBundle.getString("helpDomain").trim();
        // The help page opens in an external app, not in this WebView.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(WebViewUtil.getBLSiteFixURL(strBaseUrl, strMyPageUrl, strProxy))));
        AppLog.trace("webPageGoHelp() end");
        AnalyticsTracker.getInstance().logEvent("view_help");
    }

    //本ストアのログインページへ遷移
    private void openMyPage()
    {
        AppLog.trace("webPageGoMypage() start");
        String strBaseUrl = resourceBundle.getString("protocolHttps").trim();
        String strMyPageUrl = resourceBundle.getString("loginURL").trim();
        String strLoginUrl = WebViewUtil.getBLSiteFixURLwithAff(strBaseUrl, strMyPageUrl);

        Intent tmpIntent = new Intent(this, LoginWebComposeActivity.class);
        tmpIntent.putExtra("Extra_Login_Url", strLoginUrl);
        tmpIntent.putExtra("Extra_Login_Type", LaunchOrigin.STORE);
        // The login screen reports back to onActivityResult under request code 0.
        startActivityForResult(tmpIntent, 0);
        AppLog.trace("webPageGoMypage() end");
    }

    private void openMemberInputPage()
    {
        AppLog.trace("webPageGoMenberInput() start");
        String strBaseUrl = resourceBundle.getString("protocolHttps").trim();
        String strMemberinputUrl = resourceBundle.getString("memberinputURL").trim();
        String strURL = WebViewUtil.getBLSiteFixURLwithAff(strBaseUrl, strMemberinputUrl);
        // Loads the member input page only if it is not already the current URL.
        if ((strURL != null) && (!this.currentUrl.equals(strURL))) {
            webViewUtil.wrapLoadUrl(webView, strURL);
        }
        AppLog.trace("webPageGoMenberInput() end");
    }

    private void returnToShelfLaunch()
    {
        // Shelf return for user changes and viewer start-up. It sends no viewer-end broadcast and
        // no LastUrl.
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        applyShelfAction(localIntent);
        localIntent.putExtra("Store_State", StoreState.NORMAL);
        localIntent.putExtra("primary_page", StartPage.NONE);
        localIntent.putExtra("Shelf_contents_Id", "");
        if ((isFromViewer()) && (AccountManager.getInstance().getRegistrationStatus() != AccountManager.RegistrationStatus.NOT_REGISTERED)) {
            localIntent.putExtra("ToStore", true);
        }
        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        AppLog.info(TAG, "start of BSFragmentActivity");
    }

    private void returnToShelfFromViewer()
    {
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        localIntent.putExtra("Store_State", StoreState.NORMAL);
        localIntent.putExtra("primary_page", primaryPage);
        localIntent.putExtra("primary_title_id", titleId);
        localIntent.putExtra("primary_vol_no", volumeNo);
        localIntent.putExtra("Shelf_contents_Id", contentsId);
        localIntent.putExtra("need_update", isNeedUpdate());
        // Also tells the shelf that the after-reading flow was ended from the viewer.
        localIntent.putExtra("actionendafterreadingfromviewer", true);
        applyShelfAction(localIntent);
        if ((isFromViewer()) && (AccountManager.getInstance().getRegistrationStatus() != AccountManager.RegistrationStatus.NOT_REGISTERED))
            localIntent.putExtra("ToStore", true);
        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        AppLog.info(TAG, "start of BSFragmentActivity");
    }

    private void toggleDashboard()
    {
        // Runs script in the current page that toggles the dashboard element, using the page's own
        // dashboard_option.
        webView.loadUrl("javascript:$('#area_dashboard').toggle(0,dashboard_option );");
    }

    private void applyShelfAction(Intent intent)
    {
        // One-shot: only the first intent built after a login gets the login-result action.
        if (pendingShelfAction) {
            intent.setAction(getPackageName() + BSFragmentActivity.ACTION_LOGIN_RESULT);
            pendingShelfAction = false;
        }
    }

    private class OfflineMaskView extends View
    {
        public OfflineMaskView(Context context)
        {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            // Draws a grey overlay at alpha 200, then a white shape laid out in a 150 by 140 box
            // scaled to half the shorter side. On 1080x1920, scale is 3.6, the icon is 540x504,
            // left is 270 and top is 708.
            canvas.drawARGB(200, 113, 113, 113);
            float width = getWidth();
            float height = getHeight();
            float scale = (width > height ? height : width) / 2.0F / 150.0F;
            float iconWidth = 150.0F * scale;
            float left = (width - iconWidth) / 2.0F;
            float iconHeight = 140.0F * scale;
            float top = (height - iconHeight) / 2.0F;

            Paint localPaint = new Paint(1);
            localPaint.setColor(-1);
            // A closed outline of cubic curves in box coordinates, round at the top with a pointed
            // part reaching the bottom edge near the right.
            Path localPath = new Path();
            float zero = 0.0F * scale;
            float startX = zero + left;
            float startY = 60.667F * scale + top;
            localPath.moveTo(startX, startY);
            float upperCtrlY = 27.136F * scale + top;
            float leftCtrlX = 33.507F * scale + left;
            float topY = zero + top;
            float centerX = 75.0F * scale + left;
            localPath.cubicTo(startX, upperCtrlY, leftCtrlX, topY, centerX, topY);
            float rightX = iconWidth + left;
            localPath.cubicTo(116.493F * scale + left, topY, rightX, upperCtrlY, rightX, startY);
            localPath.cubicTo(rightX, 80.889F * scale + top, 137.847F * scale + left, 98.691F * scale + top, 119.097F * scale + left,
                    109.753F * scale + top);
            localPath.cubicTo(121.181F * scale + left, 125.309F * scale + top, 130.208F * scale + left, 134.469F * scale + top,
                    130.382F * scale + left, 134.642F * scale + top);
            localPath.cubicTo(131.25F * scale + left, 135.506F * scale + top, 131.424F * scale + left, 136.889F * scale + top,
                    131.076F * scale + left, 138.099F * scale + top);
            float bottomY = iconHeight + top;
            localPath.cubicTo(130.556F * scale + left, 139.309F * scale + top, 129.34F * scale + left, bottomY, 128.125F * scale + left, bottomY);
            localPath.cubicTo(110.069F * scale + left, bottomY, 95.486F * scale + left, 128.247F * scale + top, 87.674F * scale + left,
                    120.469F * scale + top);
            float tailY = 121.333F * scale + top;
            localPath.cubicTo(83.681F * scale + left, 120.988F * scale + top, 79.34F * scale + left, tailY, centerX, tailY);
            localPath.cubicTo(leftCtrlX, tailY, startX, 94.198F * scale + top, startX, startY);
            canvas.drawPath(localPath, localPaint);

            Paint localPaint2 = new Paint(1);
            localPaint2.setTextSize(scale * 13.0F);
            localPaint2.setColor(-16777216);
            String message = WebPageViewActivity.this.getString(R.string.offline_mask_info);
            Paint.FontMetrics localFontMetrics = localPaint2.getFontMetrics();
            float messageWidth = localPaint2.measureText(message);
            // startX equals left, so this is the icon's horizontal center. Font ascent plus
            // descent is usually negative, so the first line sits above the middle and the second
            // is drawn below it.
            float textCenterX = (startX + iconWidth + left) / 2.0F;
            float textY = top + iconHeight / 2.0F + (localFontMetrics.ascent + localFontMetrics.descent) * 1.5F;
            canvas.drawText(message, textCenterX - messageWidth / 2.0F, textY, localPaint2);
            String message2 = WebPageViewActivity.this.getString(R.string.offline_mask_info2);
            canvas.drawText(message2, textCenterX - localPaint2.measureText(message2) / 2.0F,
                    textY - (localFontMetrics.ascent + localFontMetrics.descent) * 2.0F, localPaint2);
        }
    }

    private class ToolbarCallback implements ActionCallback
    {
        private void goBackInHistory()
        {
            // Toolbar back. It skips two entries only from the local error page, and ends the
            // activity when history cannot be used.
            AppLog.debug(TAG, "start");
            // デバイス削除中は何もしない
            if (deviceDeleting) {
                return;
            }

            int offset = -1;
            if ((webView.getUrl() != null) && (webView.getUrl().equals(errorPageUrl))) {
                offset = -2;
            }
            if (webView.canGoBackOrForward(offset))
            {
                applyUserAgentForHistory(offset);
                webView.goBackOrForward(offset);
            }
            else
            {
                finishWithResult(false);
            }
        }

        private void finishWithResult(boolean canceled)
        {
            finishWithResult(canceled, null);
        }

        private void finishWithResult(boolean canceled, String errorCode)
        {
            // Returns the launch intent when there is one (result -1). Otherwise it builds a fresh
            // result, using 1 if canceled and -1 if not, and adds any error code with place 1.
            if (launchIntent != null) {
                if (errorCode != null) {
                    launchIntent.putExtra("WebViewExceptionCode", errorCode);
                    launchIntent.putExtra("WebViewPlace", 1);
                }
                setResult(-1, launchIntent);
                launchIntent = null;
            }else {
                Intent tmpIntent = new Intent();
                tmpIntent.putExtra("Shelf_to_goBack", BackDestination.NONE);
                tmpIntent.putExtra("Shelf_contents_Id", "");
                tmpIntent.putExtra("SchemaURL", "");
                applyShelfAction(tmpIntent);

                tmpIntent.putExtra("Extra_push_login_skip", pushLoginSkip);
                if (errorCode != null) {
                    tmpIntent.putExtra("WebViewExceptionCode", errorCode);
                    tmpIntent.putExtra("WebViewPlace", 1);
                }
                if (canceled)
                    setResult(1, tmpIntent);
                else {
                    setResult(-1, tmpIntent);
                }
            }
            finish();
        }

        @Override
        public String getTitle()
        {
            String title;

            // Title by page kind. After-reading pages get null.
            PageKind localPageKind = classifyPage(WebPageViewActivity.this.currentUrl);
            switch (localPageKind)
            {
                case ACCOUNT_SETTING: title = getString(R.string.store_menu_officialguide_title); break;
                case POLICY: title = getString(R.string.action_bs_correspond); break;
                case CONTACT: title = getString(R.string.help_category_contact); break;
                case AFTER_READ: title = null; break;
                default: title = getString(R.string.telbevo_store); break;
            }
            return title;
        }

        @Override
        public void onAction(int action)
        {
            // Any toolbar action hides the offline mask. Actions are ignored while the download
            // dialog is up.
            if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
                maskView.setVisibility(View.GONE);
            }
            // ダイアログの表示中は抑制
            if(isDialogShowing()){
                return;
            }

            PageKind localPageKind = classifyPage(WebPageViewActivity.this.currentUrl);
            switch (action)
            {
                // Bookshelf icon. It is ignored while a device is being deleted, and
                // End_SearchShelf is true only for this return.
                case 3:
                    if (deviceDeleting) {
                        return;
                    }
                    AnalyticsTracker.getInstance().logEvent("tap_bookshelf_icon");
                    endSearchShelf = true;
                    returnToShelfDefault();
                    endSearchShelf = false;
                    return;
                case 6:
                    AnalyticsTracker.getInstance().logEvent("tap_various_services");
                    toggleDashboard();
                    return;
                case 28:
                    AppLog.info("StoreSearch", "ストア検索タップ");
                    Bundle bundleFireBase = new Bundle();
                    bundleFireBase.putString("select_from", "icon");
                    AnalyticsTracker.getInstance().logEvent("search_begin", bundleFireBase);
                    openSearchPage();
                    return;
                case 17:
                    returnToShelfWithPrimary();
                    return;
                case 18:
                    returnToDownloadShelf();
                    return;
                case 19:
                    // Sample after-reading page not opened from the viewer: back to the original
                    // shelf position. If the visit started on a viewer URL, back handling is used.
                    // Otherwise the viewer return path is used.
                    if ((localPageKind != null) &&
                            (localPageKind.equals(PageKind.AFTER_READ)) &&
                            (isSampleAfterReading(Boolean.FALSE)) &&
                            (!ViewerUtil.isViewerUrl(initialUrl)))
                    {
                        returnToShelfWithPrimary();
                        return;
                    }
                    if (ViewerUtil.isViewerUrl(initialUrl))
                    {
                        onBackPressed();
                        return;
                    }
                    returnToShelfFromViewer();
                    return;
                case 1:
                case 13:
                case 20:
                case 26:
                    break;
                default:
                    return;
            }
            // Codes 1, 13, 20 and 26 close the page: contact complete and after-reading pages go
            // to the shelf, and other kinds go back in history.
            AnalyticsTracker.getInstance().logEvent("close_finishreading");
            if (localPageKind == PageKind.CONTACT_COMPLETE) {
                returnToShelfFromError();
            } else if ((localPageKind != null) && (!localPageKind.equals(PageKind.AFTER_READ))) {
                goBackInHistory();
            } else {
                returnToShelfFromError();
            }
        }

        @Override
        public ArrayList getActionItems()
        {
            ArrayList localArrayList = new ArrayList();
            Intent localIntent = getIntent();
            // Also refreshes primaryPage from the current intent. The error page and viewer pages
            // get no items.
            primaryPage = ((StartPage)localIntent.getSerializableExtra("From_Viewer"));
            if ((!errorPageUrl.equals(currentUrl)) && (!ViewerUtil.isViewerUrl(currentUrl)))
            {
                if (!AfterReadingManager.getInstance().isAfterReadingUrl(currentUrl))
                {
                    classifyPage(currentUrl);
                    localArrayList.add(new ActionItem(13, true));
                    localArrayList.add(new ActionItem(1, true));
                }
                else
                {
                    // After-reading pages get codes 13, 26 for free reading or 20 otherwise, and
                    // 19. Purchased content with a next volume above 0 also gets 18 and 21.
                    localArrayList.add(new ActionItem(13, true));
                    if(isFreeReadingPage()) {
                        localArrayList.add(new ActionItem(26, true));
                    }else{
                        localArrayList.add(new ActionItem(20, true));
                    }
                    localArrayList.add(new ActionItem(19, true));
                    if(!AfterReadingManager.getInstance().isSampleContents(contentsId)){
                        int nextVolume = AfterReadingManager.getInstance().getNextVolume(titleId, volumeNo);
                        // %03d pads to at least three digits: 7 gives "007", and 1234 stays
                        // "1234".
                        defaultVolumeNo = String.format("%03d", nextVolume);
                        if (nextVolume > 0) {
                            localArrayList.add(new ActionItem(18, true));
                            localArrayList.add(new ActionItem(21, true));
                        }
                    }
                }
            }
            return localArrayList;
        }
    }

    private class ExceptionListener implements WebIfHandler.OnExceptionListener {
        private void showExceptionDialog(String errorCode){
            exceptionFlag = true;
            returnToShelfWithError(errorCode, 0);
        }

        @Override
        public void OnException(final String errorCode)
        {
            // Waits 500 ms, then marks the exception and returns to the shelf with the error code
            // at place 0.
            new Handler().postDelayed(
                    () -> showExceptionDialog(errorCode)
                    ,delayShort);
        }
    }

    /**
     * True only for the seven FROM_VIEWER start pages. A null primaryPage gives false.
     */
    private boolean isFromViewer() { return (primaryPage == StartPage.DEFAULT_SHELF_FROM_VIEWER) ||
            (primaryPage == StartPage.HOME_SHELF_FROM_VIEWER) ||
            (primaryPage == StartPage.FREE_READING_FROM_VIEWER) ||
            (primaryPage == StartPage.RECOMMEND_FROM_VIEWER) ||
            (primaryPage == StartPage.SAMPLE_SHELF_FROM_VIEWER) ||
            (primaryPage == StartPage.GROUP_SHELF_FROM_VIEWER) ||
            (primaryPage == StartPage.SEARCH_SHELF_STORE_FROM_VIEWER);
    }

    private void returnToDownloadShelf()
    {
        // The next-book flag is set before the viewer-end broadcast so the viewer reads it. It is
        // kept afterwards only when the visit began in the viewer, for onStop.
        startNextBookFlag = true;
        sendViewerEndBroadcast();
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        localIntent.putExtra("primary_page", StartPage.DOWNLOAD_SHELF);
        localIntent.putExtra("primary_title_id", this.titleId);
        localIntent.putExtra("primary_vol_no", this.defaultVolumeNo);
        localIntent.putExtra("Shelf_contents_Id", this.contentsId);
        localIntent.putExtra("need_update", isNeedUpdate());
        localIntent.putExtra("StartActivityNextBookStartUp",startNextBookFlag);
        localIntent.putExtra("LastUrl","");
        // The WebView is blanked and a progress dialog is shown while the shelf opens the download
        // shelf on the next volume.
        webViewUtil.wrapLoadUrl(webView, "");
        showProgressDialog();
        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        if  (!ViewerUtil.isViewerUrl(initialUrl)) {
            startNextBookFlag = false;
        }
        AppLog.info(TAG, "start of BSFragmentActivity");
    }

    private void openSearchPage()
    {
        String strSeachPage = resourceBundle.getString("searchStoreURL").trim();
        String strUrl = WebViewUtil.getBLSiteFixURLwithAff(resourceBundle.getString("protocolHttps").trim(), strSeachPage);
        webViewUtil.wrapLoadUrl(webView, strUrl);
    }

    private void returnToShelfFromError()
    {
        trialMode = "";
        sendViewerEndBroadcast();
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        applyShelfAction(localIntent);
        localIntent.putExtra("Store_State", StoreState.NORMAL);
        // Free reading returns to the free-reading shelf. LastUrl is the local error page so the
        // store does not reopen the current page.
        if(isFreeReadingPage()) {
            localIntent.putExtra("primary_page", StartPage.FREE_READING_FROM_VIEWER);
        }else{
            localIntent.putExtra("primary_page", StartPage.NONE);
        }
        localIntent.putExtra("Shelf_contents_Id", "");
        localIntent.putExtra("LastUrl", resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
        webViewUtil.wrapLoadUrl(webView, "");
        localIntent.putExtra("need_update", isNeedUpdate());
        if ((isFromViewer()) && (AccountManager.getInstance().getRegistrationStatus() != AccountManager.RegistrationStatus.NOT_REGISTERED)) {
            localIntent.putExtra("ToStore", true);
        }
        appContext.sendBroadcast(localIntent);
        pendingShelfRefresh = false;
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
        AppLog.info(TAG, "start of BSFragmentActivity");
    }

    private boolean isDialogShowing()
    {
        // True while the download dialog fragment has a dialog.
        return (dialogFragment != null) && (dialogFragment.getDialog() != null);
    }

    private boolean isFreeReadingPage(){
        // True for the two free-reading start pages.
        return (primaryPage == StartPage.FREE_READING_FROM_VIEWER) ||
                (primaryPage == StartPage.FREE_READING);
    }

    public String getLastStartedTrialModeValue() {
        return firebaseScreenName;
    }

    public void dismissProgressDialog(){
        if (progressDialog != null) {
            // Allowing state loss lets this run after onSaveInstanceState without an exception.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    public void reloadShelfUrl(String url){
        // Hands the URL to the shelf to load. pendingShelfRefresh is left as it is.
        sendViewerEndBroadcast();
        Intent localIntent = new Intent(getPackageName() + "BSMainShelfFragmentActivity");
        localIntent.putExtra("Reload_Url", url);
        appContext.sendBroadcast(localIntent);
        Intent localIntent2 = new Intent(this, BSFragmentActivity.class);
        localIntent2.addFlags(131072);
        startActivity(localIntent2);
        overridePendingTransition(R.anim.fadein_rotate, R.anim.fadeout_rotate);
    }

    private void readFinishExtra() {
        // Only values 1 to 3 are stored. Any other value leaves the previous type.
        int type = launchIntent.getIntExtra("Extra_Analytics_Finish_Reading", 0);
        switch (type) {
            case 1:
                finishReadingType = 1;
                break;
            case 2:
                finishReadingType = 2;
                break;
            case 3:
                finishReadingType = 3;
                break;
            default:
                break;
        }
    }

    private void sendFinishReadingAnalytics() {
        Bundle bitCashParam = new Bundle();
        // Each type logs its own events and switches the screen name to finishreading. Type 1 also
        // stores 1 as the finishing type in StoreHistory, type 3 stores 0 and type 2 stores
        // nothing. The reset at the end means each type is reported once.
        switch (finishReadingType) {
            case 1:
                AnalyticsTracker.getInstance().logEvent("view_end_page_sample");
                StoreHistory.getInstance().setFinishReadingType(1);
                firebaseScreenName = "finishreading";
                AnalyticsTracker.getInstance().setScreenName(this, firebaseScreenName);
                bitCashParam.putString("content_type", "sample");
                AnalyticsTracker.getInstance().logEvent("view_finishreading", bitCashParam);
                break;
            case 2:
                AnalyticsTracker.getInstance().logEvent("view_end_page_normal");
                firebaseScreenName = "finishreading";
                AnalyticsTracker.getInstance().setScreenName(this, firebaseScreenName);
                bitCashParam.putString("content_type", "normal");
                AnalyticsTracker.getInstance().logEvent("view_finishreading", bitCashParam);
                break;
            case 3:
                AnalyticsTracker.getInstance().logEvent("view_end_page_free_all");
                StoreHistory.getInstance().setFinishReadingType(0);
                firebaseScreenName = "finishreading";
                AnalyticsTracker.getInstance().setScreenName(this, firebaseScreenName);
                bitCashParam.putString("content_type", "free");
                AnalyticsTracker.getInstance().logEvent("view_finishreading", bitCashParam);
                break;
            default:
                break;
        }
        finishReadingType = 0;
    }

    /**
     * 全画面表示の制御.
     *
     * @param url 表示するURL
     */
    private void applyFullscreenForUrl(final String url) {
        // A null URL changes nothing. Otherwise viewer URLs enter fullscreen and hide the toolbar,
        // and other URLs leave it. Swipe refresh is enabled only on non-viewer pages that are not
        // after-reading pages.
        if (url == null) {
            return;
        }

        final boolean isFullscreen = ViewerUtil.isViewerUrl(url);
        if (fullscreenController == null) {
            setupFullscreenController();
        }

        // 全画面表示処理
        if (isFullscreen) {
            fullscreenController.enterFullscreen();
        } else {
            fullscreenController.exitFullscreen();
        }
        // ツールバーの表示・非表示を切り替え
        if (toolbarManager != null) {
            toolbarManager.invalidate();
            toolbarManager.setVisible(!isFullscreen);
        }

        if (swipeRefreshLayout != null) {
            final boolean isAfterRead = AfterReadingManager.getInstance().isAfterReadingUrl(url);
            swipeRefreshLayout.setSwipeRefreshEnabled(!isFullscreen && !isAfterRead);
        }
    }

    /**
     * 全画面表示を制御するクラスを初期化する.
     */
    private void setupFullscreenController() {
        // Before API level R, fullscreen uses system UI flags. From R on, it uses the insets
        // controller. In both cases the cutout mode field is written by reflection, 2 on entering
        // fullscreen and 0 on leaving.
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            fullscreenController = new ViewerUtil.FullscreenController() {
                Field cutoutField;
                final WindowManager.LayoutParams layoutParams = WebPageViewActivity.this.getWindow().getAttributes();

                @Override
                public void exitFullscreen() {
                    try {
                        // 切り欠き領域へ描画しないようにする
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // A reflection failure ends the try block early, so in this branch the
                            // visibility flags are then not changed either.
                            cutoutField = layoutParams.getClass().getField("layoutInDisplayCutoutMode");
                            cutoutField.setInt(layoutParams, 0);
                        }
                        // 全画面表示からAndroidStandard表示にする
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // 処理なし
                    }
                }

                @Override
                public void enterFullscreen() {
                    try {
                        // 切り欠き領域へ描画するようにする
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            cutoutField = layoutParams.getClass().getField("layoutInDisplayCutoutMode");
                            cutoutField.setInt(layoutParams, 2);
                        }
                        // 全画面表示処理
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        );
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // 処理なし
                    }
                }
            };
        } else {
            // The controller comes from m0_2.a with this window and its decor view, and d(2) is
            // called on it once here.
            final Z0_2 insetsController = m0_2.a(getWindow(), decorView);
            insetsController.d(2);
            fullscreenController = new ViewerUtil.FullscreenController() {
                Field cutoutField;
                final WindowManager.LayoutParams layoutParams = WebPageViewActivity.this.getWindow().getAttributes();

                @Override
                public void exitFullscreen() {
                    // 全画面表示からAndroidStandard表示にする
                    try {
                        // 切り欠き領域へ描画しないようにする
                        cutoutField = layoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        cutoutField.setInt(layoutParams, 0);
                        insetsController.e(A0_2.l_2.d());
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // 処理なし
                    }
                }

                @Override
                public void enterFullscreen() {
                    // 全画面表示処理
                    try {
                        // 切り欠き領域へ描画するようにする
                        cutoutField = layoutParams.getClass().getField("layoutInDisplayCutoutMode");
                        cutoutField.setInt(layoutParams, 2);
                        insetsController.a(A0_2.l_2.d());
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // 処理なし
                    }
                }
            };
        }
    }

    private void onSystemUiChanged(View decorView, int visibility) {
        // ビューア表示中にシステムUIが表示された場合は全画面表示に戻す
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && ViewerUtil.isViewerUrl(currentUrl)) {
            decorView.postDelayed(() -> hideSystemUi(), 300L);
        }
    }

    private void hideSystemUi() {
        // 全画面表示を行う
        if (fullscreenController != null) {
            fullscreenController.enterFullscreen();
        }
    }

    private void onClickMaskView(View view)
    {
        // A tap on the overlay hides it.
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
        }
    }

    private void onResumeRetryConfirm(Intent intent, Bundle bundle, DialogInterface dialog, int which)
    {
        // Both retry prompts reopen the download dialog with the saved intent and arguments.
        showResumeFragment(intent, bundle);
    }

    private void onResumeReturnConfirm(Intent intent, Bundle bundle, DialogInterface dialog, int which)
    {
        showResumeFragment(intent, bundle);
    }

    private void showResumeFragment(Intent intent, Bundle bundle)
    {
        dialogFragment = DownloadDialogFragment.newInstance(bundle);
        String typeKey = DownloadDialogFragment.ARG_TYPE;
        // The download type is copied into the pending intent so a later retry keeps it. The
        // fragment is then added without a tag.
        intent.putExtra(typeKey, bundle.getInt(typeKey));
        dialogFragment.setPendingIntent(intent);
        FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
        localFragmentTransaction.add(dialogFragment, null);
        localFragmentTransaction.i();
    }
}
