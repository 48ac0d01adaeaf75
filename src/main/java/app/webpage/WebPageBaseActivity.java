/*
 * Hosts a WebView page and routes the user back to the shelf screen by broadcast. onCreate reads
 * the URL, origin and book ids from the launching intent, builds the WebView, registers a
 * broadcast receiver, and calls setupWebView, which attaches page listeners and loads the first
 * URL. onNewIntent only records new extras and sets newIntentPending; onResume then runs
 * onRestart, which decides whether to reload and clears the flag. handleBack walks the WebView
 * history past local error and dummy pages and falls back to one of the returnToShelf variants.
 * Each variant broadcasts a shelf action with extras, then brings the shelf activity to the front,
 * consuming the one-shot flags needUpdate and accountChanged.
 */
package app.webpage;

import app.afterreading.ViewerOpenListener;
import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.compat.LegacyStatusBarController;
import app.broadcast.LocalBroadcastRegistrar;
import app.dialog.CommonDialog;
import app.dialog.DownloadDialogFragment;
import app.dialog.LockScreenFragment;
import app.dialog.MessageDialog;
import app.dialog.MultiActionReceiver;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.ServerConfig;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.ReadingState;
import app.protobuf.DrmThreadLocks;
import app.startup.ShelfOrigin;
import app.statusbar.FullscreenStatusBarController;
import app.storage.AccessErrorHandler;
import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.UserAgentType;
import app.ui.events.DelayedAction;
import app.webview.WebViewCallback;
import androidx.core.view.WindowInsetsControllerCompat;
import app.callbacks.ActivityRegistrationCallback;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.swiperefresh.ShelfSwipeRefreshLayout;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewSettings;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Web ページ表示の共通処理を持つ基底のアクティビティ。
 */
public abstract class WebPageBaseActivity extends app.base.ActivityContext implements WebViewCallback
{
	/**
	 * Loaded once when the class initialises. ResourceBundle.getString throws
	 * MissingResourceException for an absent key, so every key read by the static URLs below must
	 * exist or class loading fails.
	 */
	public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

	/**
	 * Base URL plus file name, both trimmed. Other code compares the WebView's URL to these
	 * strings with equals, so a page counts as local only on an exact match.
	 */
	public static final String localErrorUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim();

	public static final String localBibErrorUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("bibErrorFile").trim();

	public static final String localDummyUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("dummyFile").trim();

	public String url;

	public String lastUrl;

	public ShelfOrigin primaryPage;

	public String contentsId;

	public String titleId;

	public String volumeNo;

	/**
	 * When true, handleBack returns without doing anything.
	 */
	public boolean backBlocked;

	/**
	 * Reset to false on every onStart. When true, returnToShelfWithError sends an empty LastUrl
	 * for URLs that ErrorDialogRunnable reports as error pages.
	 */
	public boolean checkCurrentUrl;

	/**
	 * Sent as the "need_update" extra and reset to false after each shelf broadcast, so it is
	 * reported once.
	 */
	public boolean needUpdate;

	public Intent intent;

	public WebView webView;

	public MessageDialog errorDialog;

	public MultiActionReceiver receiver;

	public WebViewUtil webViewUtil;

	public WebViewSettings webViewSettings;

	/**
	 * Set by onNewIntent. It makes onResume call onRestart, and onRestart clears it at the end.
	 */
	public boolean newIntentPending;

	/**
	 * Cleared by onNewIntent. When true and no history step is possible, handleBack uses
	 * returnToShelfFromViewer and clears it.
	 */
	public boolean pendingReload;

	/**
	 * Set when an account-change result arrives. applyAccountChange consumes it on the next shelf
	 * intent.
	 */
	public boolean accountChanged;

	/**
	 * Created lazily by updateStatusBar; the concrete class depends on the API level.
	 */
	public ViewerOpenListener statusBarController;

	public ShelfSwipeRefreshLayout swipeRefreshLayout;

	public String analyticsEvent;

	/**
	 * 0 means nothing to report. Values 1 to 3 are copied from the
	 * "Extra_Analytics_Finish_Reading" extra, logged once in onResume, then reset to 0.
	 */
	public int finishReadingType;
	/**
	 * Set by onRestart when it reloads a page. While true, handleBack returns to the shelf instead
	 * of stepping through WebView history.
	 */
	public boolean skipHistoryBack;

	public WebIfHandler webIfHandler;

	public boolean finishRequested;

	public CheckBox checkBox;

	public String dialogText;

	public CommonDialog progressDialog;

	public EditText editTextFirst;

	public EditText editTextSecond;

	/**
	 * Self reference assigned in onCreate. Every shelf broadcast is sent through it, so it must be
	 * set before any return-to-shelf path runs.
	 */
	public WebPageBaseActivity activity;

	public LockScreenFragment screenProgressDialog;

	public DownloadDialogFragment downloadDialog;

	/**
	 * Cleared to empty by returnToShelfWithError and returnToShelfFromViewer.
	 */
	public String pendingUrl = "";

	/**
	 * Non-null once scheduleTask has run. The null checks in onCreate, onRestart and onResume keep
	 * a second task from being posted.
	 */
	public Handler handler;

	/**
	 * Set when the error code is 20017. The activity then finishes after the shelf is shown, and
	 * onDestroy keeps the saved last URL instead of clearing it.
	 */
	public boolean finishOnError;

	/**
	 * Sent in the viewer_end broadcast. In onStop, together with a DRM lastUrl, it triggers a
	 * one-time next-book broadcast and is reset.
	 */
	public boolean startNextBookOnStop;
	public String purchaseUrl;
	public AlertDialog alertDialog;

	/**
	 * handleBack compares this to the target history URL; on a match it steps one entry further
	 * back.
	 */
	public String lastBackUrl;

	public boolean resumed;

	/**
	 * Builds the shopping check dialog into activity.progressDialog. The check box and title are
	 * stored on the activity so the two DialogButtonListener instances, given indices 0 and 1, can
	 * read them.
	 */
	public static void showCheckDialog(WebPageBaseActivity activity, String title)
	{
		// A dialog already on screen is kept, so repeated calls do not stack dialogs.
		if (activity.progressDialog != null && activity.progressDialog.dialog.isShowing())
		{
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.shopping_dialog, (ViewGroup) activity.findViewById(R.id.shopping_dialog));
		activity.checkBox = (CheckBox) layout.findViewById(R.id.shopping_checkBox_id);
		activity.dialogText = title;
		TextView textView = (TextView) layout.findViewById(R.id.shopping_sample);
		textView.setTextColor(Color.BLACK);
		activity.checkBox.setTextColor(Color.BLACK);
		DialogButtonListener postiveListener = new DialogButtonListener(activity, 0);
		DialogButtonListener negativeListener = new DialogButtonListener(activity, 1);

		activity.progressDialog = new CommonDialog(activity, layout,
			postiveListener,
			negativeListener);
	}

	/**
	 * ブロードキャスト後、本棚画面を前面に表示する。
	 */
	public static void returnToShelfDirectly(WebPageBaseActivity activity)
	{
		// The action is the package name joined directly to "BSMainShelfFragmentActivity" with no
		// separator, so receivers must register the same string. applyAccountChange may replace
		// this action.
		Intent intent = new Intent(activity.getPackageName() + "BSMainShelfFragmentActivity");
		activity.applyAccountChange(intent);
		intent.putExtra("Store_State", CompletionState.NORMAL);
		intent.putExtra("primary_page", ShelfOrigin.NONE);
		intent.putExtra("Shelf_contents_Id", "");

		// "ToStore" is added only when the page was opened from a viewer-origin shelf and the
		// account is registered.
		if (activity.isFromShelf() && (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED)) {
			intent.putExtra("ToStore", true);
		}

		// The broadcast goes out first. The shelf activity is then started with
		// FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward instead of
		// stacking a new one.
		activity.activity.sendBroadcast(intent);
		activity.needUpdate = false;

		Intent shelfIntent = new Intent(activity, BSFragmentComposeActivity.class);
		shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(shelfIntent);
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Logger2.logEnd();
	}

	public static boolean isShelfUrl(String urlString)
	{
		ServerConfig config = ServerConfig.getInstance();
		String strDomain = config.getBaseUrl();
		strDomain = strDomain.trim();
		String ret = resourceBundle.getString("AirBookShelfURL").trim();
		String airbookTop = resourceBundle.getString("AirBookLandingPageURL").trim();
		String digiPlusShelf = resourceBundle.getString("DigiplusURL").trim();
		String digiPlusTop = resourceBundle.getString("DigiplusLandingURL").trim();
		String digiPlusCoupon = resourceBundle.getString("DigiplusCouponURL").trim();
		if ((
			(urlString != null) &&
			((urlString.matches(".*" + strDomain + ret + ".*")) ||
				(urlString.matches(".*" + strDomain + airbookTop + ".*")))) ||
			(urlString != null) &&
			((urlString.matches(".*" + strDomain + digiPlusShelf + ".*")) ||
				(urlString.matches(".*" + strDomain + digiPlusTop + ".*")) ||
				(urlString.matches(".*" + strDomain + digiPlusCoupon + ".*")))) {
			return true;
		}

		return false;
	}

	/**
	 * 本棚に戻る。
	 */
	public final void returnToShelf()
	{
		returnToShelfWithError(0, null);
	}

	/**
	 * Chooses the LastUrl extra for the shelf, adds the error extras, broadcasts, then shows the
	 * shelf. When url is a real page: a shelf URL sends the local error page; a bib-close or
	 * binb-error URL sends ""; any other URL is sent as is. When url is null or a local page, the
	 * newest usable history entry is sent instead. errorMessage must be a numeric string.
	 */
	public final void returnToShelfWithError(int place, String errorMessage)
	{
		// Stays "" when no history entry qualifies.
		String oldUrl = "";

		this.pendingUrl = "";

		// Notifies listeners that the viewer ended before the shelf intent is built.
		sendViewerEndBroadcast();

		Intent intent = new Intent(this.getPackageName() + "BSMainShelfFragmentActivity");
		applyAccountChange(intent);

		intent.putExtra("Store_State", CompletionState.NORMAL);
		intent.putExtra("End_SearchShelf", false);

		intent.putExtra("primary_page", ShelfOrigin.NONE);
		intent.putExtra("Shelf_contents_Id", "");

		String tmpUrl = this.url;

		// A null url falls through to the history scan in the else branch.
		if ((tmpUrl != null) && (!tmpUrl.equals(localDummyUrl)) && (!this.url.equals(localErrorUrl)) && (!this.url.equals(localBibErrorUrl))) {
			if (isShelfUrl(this.url)) {
				Logger2.logStart();

				// Shelf URLs are not handed back; the shelf receives the local error page URL, and
				// lastUrl is cleared.
				intent.putExtra("LastUrl", resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());
				this.lastUrl = "";
			} else {
				if ((!this.url.contains(resourceBundle.getString("bibCloseUrl"))) && (!this.url.contains(resourceBundle.getString("binbError")))) {
					// The check applies only after something sets checkCurrentUrl, because onStart
					// resets it to false.
					if (checkCurrentUrl) {
						if (ErrorDialogRunnable.getInstance().isErrorUrl(this.url)) {
							intent.putExtra("LastUrl", "");
						} else {
							intent.putExtra("LastUrl", this.url);
						}
					} else {
						intent.putExtra("LastUrl", this.url);
					}
				} else {
					intent.putExtra("LastUrl", "");
				}

				// The WebView is given an empty URL only in this non-shelf branch.
				this.webViewUtil.wrapLoadUrl(this.webView, "");
			}
		} else {
			WebBackForwardList backForwardList = this.webView.copyBackForwardList();

			if (backForwardList.getSize() > 0) {
				// Scans from newest to oldest. For a list of size 3, the indices visited are 2, 1,
				// then 0; the first entry that is not local, DRM or bib-close wins.
				for (int i = backForwardList.getSize(); i > 0; i--) {
					WebHistoryItem item = backForwardList.getItemAtIndex(i - 1);

					if (item != null) {
						String historyUrl = item.getUrl();

						// 直前のWebページのURLを取得
						if ((!localErrorUrl.equals(historyUrl)) && (!localDummyUrl.equals(historyUrl))) {
							if ((!DrmThreadLocks.isDrmUrl(historyUrl))
								&& (!localBibErrorUrl.equals(historyUrl))
								&& (!historyUrl.contains(resourceBundle.getString("bibCloseUrl")))) {
								oldUrl = historyUrl;

								break;
							}
						}
					}
				}

				// History is cleared only when it was non-empty, and only after the scan has read
				// it.
				this.webView.clearHistory();
			}

			intent.putExtra("LastUrl", oldUrl);
		}

		intent.putExtra("need_update", this.needUpdate);
		if (isFromShelf() && (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED)) {
			intent.putExtra("ToStore", true);
		}

		if (errorMessage != null) {
			intent.putExtra("WebViewExceptionCode", errorMessage);

			// Place 0 is refined: it becomes 3 when the current URL is an ErrorDialogRunnable
			// error page, otherwise it stays 0. Any other place is passed through.
			if (place == 0) {
				if (ErrorDialogRunnable.getInstance().isErrorUrl(this.url)) {
					intent.putExtra("WebViewPlace", 3);
				} else {
					intent.putExtra("WebViewPlace", 0);
				}
			} else {
				intent.putExtra("WebViewPlace", place);
			}

			// Integer.parseInt throws NumberFormatException for a non-numeric code. Code 20017
			// makes the activity finish at the end of this method.
			if (Integer.parseInt(errorMessage) == 20017) {
				this.finishOnError = true;
			}
		} else if (place == 4) {
			intent.putExtra("WebViewPlace", 0);
			intent.putExtra(AccessErrorHandler.RESULT_KEY, 3);
		}

		this.activity.sendBroadcast(intent);
		this.needUpdate = false;

		Intent shelfIntent = new Intent(this, BSFragmentComposeActivity.class);
		shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(shelfIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Logger2.logEnd();

		// finish runs after the shelf start, so the shelf is already being brought forward when
		// this activity closes.
		if (this.finishOnError) {
			finish();
		}
	}

	/**
	 * Requires webView, url and webViewUtil to be set. All listeners are registered on the new
	 * WebIfHandler before the first load, so page events from that load reach them.
	 */
	public final void setupWebView()
	{
		webIfHandler = new WebIfHandler();
		webViewSettings = new WebViewSettings(webView, webIfHandler, new ActivityRegistrationCallback(this, 28), this, this);
		webIfHandler.setOnSetUserIDListener(new WebPageUserListener(this));
		webIfHandler.setOnReceivedSchemaListener(new SchemaListener(this));
		webIfHandler.setOnReceivedPageStartedListener(new PageStartedListener(this));
		webIfHandler.setOnReceivedPageFinishedListener(new PageFinishedListener(this));
		webIfHandler.setOnReceivedPageFailureListener(new PageFailureListener(this));
		webIfHandler.setOnReceivedOpenBrwserListener(new OpenBrowserListener(this));
		webIfHandler.setOnPurchaseCompleteListener(new PurchaseCompleteListener(this));
		webIfHandler.setOnBasicAuthenticationListener(new BasicAuthListener(this));
		webIfHandler.setOnOfflineRefreshListener(new OfflineRefreshListener(this));
		webIfHandler.setOnOfflineClosedBinBViewerListener(new OfflineViewerClosedListener(this));
		webIfHandler.setOnMemberTempCompleteListener(new MemberTempCompleteListener());
		webIfHandler.setOnMemberCompleteListener(new MemberCompleteListener(this));
		webIfHandler.setOnRenderProcessGoneListener(new RenderProcessGoneListener(this));
		webIfHandler.setOnCopyListener(new CopyListener(this));
		webIfHandler.setOnExceptionListener(new ExceptionListener(this));
		webViewUtil.wrapLoadUrl(webView, url);
	}

	/**
	 * Unlike the other returns, this one carries the origin page and the book ids, and sets
	 * "actionendafterreadingfromviewer". It sends no viewer_end broadcast and no LastUrl extra.
	 */
	public final void returnToShelfWithBook()
	{
		Intent intent = new Intent(this.getPackageName() + "BSMainShelfFragmentActivity");
		intent.putExtra("Store_State", CompletionState.NORMAL);

		intent.putExtra("primary_page", this.primaryPage);
		intent.putExtra("primary_title_id", this.titleId);
		intent.putExtra("primary_vol_no", this.volumeNo);
		intent.putExtra("Shelf_contents_Id", this.contentsId);

		intent.putExtra("need_update", this.needUpdate);

		intent.putExtra("actionendafterreadingfromviewer", true);

		// Called after the extras are added. Changing the action leaves the extras intact.
		applyAccountChange(intent);

		if (isFromShelf() && (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED))
		{
			intent.putExtra("ToStore", true);
		}

		this.activity.sendBroadcast(intent);

		needUpdate = false;

		Intent shelfIntent = new Intent(this, BSFragmentComposeActivity.class);
		shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(shelfIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Logger2.logEnd();
	}

	/**
	 * Sends the local error page as LastUrl and gives the WebView an empty URL. Both free-reading
	 * origins map to FREE_READING_FROM_VIEWER; every other origin maps to NONE.
	 */
	public final void returnToShelfFromViewer()
	{
		this.pendingUrl = "";

		sendViewerEndBroadcast();

		Intent intent = new Intent(this.getPackageName() + "BSMainShelfFragmentActivity");
		applyAccountChange(intent);
		intent.putExtra("Store_State", CompletionState.NORMAL);

		if (primaryPage == ShelfOrigin.FREE_READING_FROM_VIEWER || primaryPage == ShelfOrigin.FREE_READING) {
			intent.putExtra("primary_page", ShelfOrigin.FREE_READING_FROM_VIEWER);
		} else {
			intent.putExtra("primary_page", ShelfOrigin.NONE);
		}

		intent.putExtra("Shelf_contents_Id", "");

		intent.putExtra("LastUrl", resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim());

		webViewUtil.wrapLoadUrl(webView, "");

		intent.putExtra("need_update", this.needUpdate);

		if (isFromShelf() && (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED)) {
			intent.putExtra("ToStore", true);
		}

		this.activity.sendBroadcast(intent);

		needUpdate = false;

		Intent shelfIntent = new Intent(this, BSFragmentComposeActivity.class);
		shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(shelfIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Logger2.logEnd();
	}

	/**
	 * Looks up the history entry at the given offset and asks DomainListManager which user agent
	 * its domain needs. Any type other than DEFAULT_UA or CUSTOM_UA leaves the agent unchanged.
	 * handleBack calls this before goBackOrForward so the destination page loads with the chosen
	 * agent.
	 */
	public final void applyUserAgent(int relative) {
		String dstUrl = getHistoryUrl(relative);
		DomainListManager manager = DomainListManager.getInstance();
		UserAgentType userAgentType = manager.getUserAgentType(dstUrl);
		switch (userAgentType) {
			case DEFAULT_UA:
				this.webViewUtil.setDefaultUserAgent(this.webView);
				return;
			case CUSTOM_UA:
				this.webViewUtil.setUserAgent(this.webView);
				return;
			default:
				return;
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK and RESULT_FIRST_USER are handled; other result codes are ignored.
		if ((resultCode == RESULT_OK) || (resultCode == RESULT_FIRST_USER)) {
			String action = data.getAction();
			// An account-change result sets the custom user agent and returns to the shelf.
			// returnToShelf then rewrites the shelf intent's action through applyAccountChange.
			if (action != null && action.equals(this.getPackageName() + BSFragmentActivity.ACTION_ACOUNTCHANGE)) {
				accountChanged = true;
				webViewUtil.setUserAgent(webView);
				returnToShelf();
				return;
			}
			String errorMessage = data.getStringExtra("WebViewExceptionCode");

			if (errorMessage != null) {
				// The place defaults to 0 when the result carries no "WebViewPlace" extra.
				int place = data.getIntExtra("WebViewPlace", 0);
				returnToShelfWithError(place, errorMessage);
			}
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Logger2.logStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);

			// Without every required permission, the activity finishes before any view is built.
			if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.requiredPermissions())) {
				Logger2.logEnd();
				finish();
				return;
			}

			CommonEnvironment.initialize(this);

			this.activity = this;

			Logger2.logStart();

			intent = this.getIntent();

			// A recreated instance does not rebuild the page; it finishes. When started by the
			// viewer-front action, it first sends the viewer-end broadcast.
			if (savedInstanceState != null) {
				if (intent.getAction() != null && intent.getAction().equals("afterreadingviewerfront")) {
					sendViewerEndBroadcast();
				}

				Logger2.logEnd();
				finish();
				return;
			}

			if (intent.getStringExtra("Extra_WebPageView_Url") != null) {
				this.url = intent.getStringExtra("Extra_WebPageView_Url").toString();
			}

			if (intent.getStringExtra("Extra_WebPageView_Url") != null) {
				this.lastUrl = intent.getStringExtra("Extra_WebPageView_Url").toString();
			}

			primaryPage = (ShelfOrigin) intent.getSerializableExtra("From_Viewer");
			// When the origin is a viewer shelf or the URL is a DRM page, the three book-id extras
			// must be present, because toString is called on each one.
			if (isFromShelf() || DrmThreadLocks.isDrmUrl(url)) {
				this.contentsId = intent.getStringExtra("Contents_Id").toString();
				this.titleId = intent.getStringExtra("Book_TitleId").toString();
				this.volumeNo = intent.getStringExtra("Book_VolumeNo").toString();
			}

			// The viewer-front action marks the shared ErrorDialogRunnable as coming from the
			// viewer and appends the trimmed FailFinishReading suffix to url. lastUrl then takes
			// the suffixed value.
			if (intent.getAction() != null && intent.getAction().equals("afterreadingviewerfront")) {
				ErrorDialogRunnable.getInstance().fromViewer = true;
				ErrorDialogRunnable.getInstance().viewerState = ViewerState.VIEWER_STARTING;
				this.url = this.url + resourceBundle.getString("FailFinishReading").trim();
				this.lastUrl = this.url;
			}

			setContentView(R.layout.web_page_view_activity);

			this.webView = (WebView) findViewById(R.id.webView_id);
			this.webView.setBackgroundColor(Color.WHITE);

			swipeRefreshLayout = (ShelfSwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);

			// The cast requires the running activity to be a WebPageViewComposeActivity.
			WebPageBaseActivity composeActivity = (WebPageViewComposeActivity) this;
			ShelfSwipeRefreshLayout refreshLayout = composeActivity.swipeRefreshLayout;
			if (refreshLayout != null) {
				refreshLayout.setupSwipeRefresh(composeActivity.webView, new DelayedAction(composeActivity, 13));
			}

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			boolean isBinBViewer = intent.getBooleanExtra("From_Binb_Viewer", false);
			// The WebView tag holds the boxed flag for code that later reads it from the view.
			webView.setTag(isBinBViewer);
			webViewUtil = new WebViewUtil();

			receiver = new MultiActionReceiver(this, 8);
			String[] actionList = {
				getPackageName() + "endapp",
				getPackageName() + "afterreadingviewer",
				getPackageName() + "EndVierwew",
				getPackageName() + "StartUpLocalPushStartViewer",
				getPackageName() + "End_After_Reading_Page",
				getPackageName() + "EndViewerClearAfterReading"};
			// All six actions are prefixed with the package name, matching how this class builds
			// the intents it sends.
			new LocalBroadcastRegistrar(this, receiver).register(true, actionList);

			// Posts the domain-list task only when no handler exists yet and an update is needed.
			if ((handler == null) && DomainListManager.getInstance().isUpdateNeeded()) {
				scheduleTask();
			}

			// Runs last, after webViewUtil and the receiver exist, because it loads url
			// immediately.
			setupWebView();
		} catch (SecurityException e) {
			// SecurityException は無視する
		}

		// The steps from here on also run after a swallowed SecurityException, with whatever
		// fields were set by then.
		this.updateStatusBar(this.url);

		int finishReadingResult = intent.getIntExtra("Extra_Analytics_Finish_Reading", 0);

		// Values outside 1 to 3 leave finishReadingType unchanged.
		switch (finishReadingResult) {
			case 1:
				finishReadingType = 1;
				break;
			case 2:
				finishReadingType = 2;
				break;
			case 3:
				finishReadingType = 3;
				break;
		}

		// Below API 30 (R), the system UI visibility listener is attached to the decor view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			View content = getWindow().getDecorView();
			content.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, content));
		}
	}

	@Override
	public final void onDestroy()
	{
		// Teardown order: dismiss the download dialog, release the settings, stop and detach the
		// WebView before destroying it, unregister the receiver, and finally reset the shared
		// viewer state and the handler's listeners.
		try {
			super.onDestroy();

			DownloadDialogFragment dialog = downloadDialog;
			// DownloadDialogFragment.progressDialog is a static field, so it is checked separately
			// from the instance.
			if (dialog != null && DownloadDialogFragment.progressDialog != null) {
				if (DownloadDialogFragment.progressDialog.showing) {
					downloadDialog.dismissAndNotify(false);
				}
			}
			downloadDialog = null;

			WebViewSettings settings = webViewSettings;
			if (settings != null) {
				settings.finish();
				webViewSettings = null;
			}

			WebView currentWebView = this.webView;
			if (currentWebView != null) {
				currentWebView.stopLoading();
				this.webView.setWebChromeClient(null);
				this.webView.setWebViewClient(null);
				unregisterForContextMenu(this.webView);
				this.webView.destroy();
				this.webView = null;
			}

			MultiActionReceiver currentReceiver = receiver;
			if (currentReceiver != null) {
				unregisterReceiver(currentReceiver);
				receiver = null;
			}

			swipeRefreshLayout = null;

			// The saved last URL is cleared unless the activity closed because of error 20017.
			if (!finishOnError) {
				ReadingState readingState = ReadingState.INSTANCE;
				readingState.lastUrl = "";
				readingState.saveLastUrl();
			}

			ErrorDialogRunnable.getInstance().viewerState = ViewerState.INIT;

			WebIfHandler currentHandler = webIfHandler;
			if (currentHandler != null) {
				currentHandler.initListener();
				webIfHandler = null;
			}
		} catch (SecurityException e) {
			// SecurityException は無視する
		}
	}

	/**
	 * Replaces the stored intent and rereads the ids, using "0" for any that are missing. No page
	 * is loaded here; newIntentPending defers that work to onRestart through onResume.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		this.intent = intent;

		String contentsId;
		if (this.intent.getStringExtra("Contents_Id") == null) {
			contentsId = "0";
		} else {
			contentsId = this.intent.getStringExtra("Contents_Id").toString();
		}
		this.contentsId = contentsId;

		String titleId;
		if (this.intent.getStringExtra("Book_TitleId") == null) {
			titleId = "0";
		} else {
			titleId = this.intent.getStringExtra("Book_TitleId").toString();
		}
		this.titleId = titleId;

		String volumeNo;
		if (this.intent.getStringExtra("Book_VolumeNo") == null) {
			volumeNo = "0";
		} else {
			volumeNo = this.intent.getStringExtra("Book_VolumeNo").toString();
		}

		this.volumeNo = volumeNo;

		primaryPage = (ShelfOrigin) this.intent.getSerializableExtra("From_Viewer");

		newIntentPending = true;

		pendingReload = false;

		int finishReadingResult = intent.getIntExtra("Extra_Analytics_Finish_Reading", 0);

		switch (finishReadingResult) {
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

	/**
	 * Dismisses the lock-screen progress, restores url if needed, applies a pending new intent,
	 * and reloads when the URL changed or an error page is showing.
	 */
	@Override
	public final void onRestart()
	{
		super.onRestart();

		unlockScreenProgress();

		// With no url, the page is rebuilt from the saved reading state through
		// getBLSiteURLwithAff. A value that fails to parse as a URL falls back to the local error
		// page.
		if (url == null) {
			String readingLastUrl = ReadingState.INSTANCE.lastUrl;
			if (readingLastUrl == null) {
				readingLastUrl = new String("");
			}

			try {
				this.url = WebViewUtil.getBLSiteURLwithAff(new URL(readingLastUrl));
			} catch (MalformedURLException e) {
				e.toString();
				Logger2.logException();

				// URLが解析できなかったときはエラーへ
				this.url = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim();
			}
		}

		// Snapshot taken before url can change, so the reload checks below can detect the change.
		String currentUrl = this.url;
		String HistoryUrl = "";

		if (intent.getStringExtra("Extra_WebPageView_Url") != null) {
			HistoryUrl = intent.getStringExtra("Extra_WebPageView_Url").toString();
		}

		// Takes the new intent's URL only while a new intent is pending and the URL differs.
		if ((newIntentPending) && (!HistoryUrl.equals(url))) {
			url = HistoryUrl;
			lastUrl = HistoryUrl;
		}

		primaryPage = (ShelfOrigin) intent.getSerializableExtra("From_Viewer");

		if ((handler == null) && DomainListManager.getInstance().isUpdateNeeded()) {
			scheduleTask();
		}

		if (isFromShelf() || DrmThreadLocks.isDrmUrl(url)) {
			if (intent.getStringExtra("Contents_Id") != null) {
				this.contentsId = intent.getStringExtra("Contents_Id").toString();
			}

			if (intent.getStringExtra("Book_TitleId") != null) {
				this.titleId = intent.getStringExtra("Book_TitleId").toString();
			}

			if (intent.getStringExtra("Book_VolumeNo") != null) {
				this.volumeNo = intent.getStringExtra("Book_VolumeNo").toString();
			}
		}

		// Only the first matching case applies. isReDraw records whether a page was reloaded,
		// which later sets skipHistoryBack.
		boolean isReDraw = false;

		if ((newIntentPending) && (intent.getAction() != null) && (intent.getAction().equals("afterreadingviewerfront"))) {
			// After the viewer-front action, lastUrl is reloaded unless the page shown before was
			// an ErrorDialogRunnable error page.
			if (!ErrorDialogRunnable.getInstance().isErrorUrl(currentUrl)) {
				isReDraw = true;

				this.webViewUtil.wrapLoadUrl(this.webView, lastUrl);
			}
		} else if (!currentUrl.equals(this.url)) {
			isReDraw = true;
			this.webViewUtil.wrapLoadUrl(this.webView, this.url);
		} else if (newIntentPending && intent.getBooleanExtra("Extra_WebPageView_Url_reload", false)) {
			this.webViewUtil.wrapLoadUrl(this.webView, this.url);
		} else {
			WebBackForwardList historyList = this.webView.copyBackForwardList();

			if ((historyList != null) && (historyList.getCurrentItem() != null)) {
				String currentHistoryUrl = historyList.getCurrentItem().getUrl();

				if (currentHistoryUrl != null) {
					// When the WebView is still on a local error page, the real url is loaded
					// again.
					if ((currentHistoryUrl.equals(localErrorUrl)) || currentHistoryUrl.equals(localBibErrorUrl)) {
						isReDraw = true;

						this.webViewUtil.wrapLoadUrl(this.webView, this.url);
					}
				}
			}
		}

		updateStatusBar(this.url);

		if (isReDraw) {
			skipHistoryBack = true;
		}

		newIntentPending = false;
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Logger2.logStart();

		this.url = savedInstanceState.getString("url");
	}

	@Override
	public final void onResume()
	{
		// onNewIntent only records extras; running onRestart here applies them before the page is
		// shown. onRestart clears the flag, so this runs once per new intent.
		if (newIntentPending) {
			onRestart();
		}

		super.onResume();
		if (downloadDialog != null && downloadDialog.dismissPending) {
			final Intent newIntent = downloadDialog.cancelIntent;
			final Bundle bundle = downloadDialog.getArguments();
			// An empty title selects the untitled storage message with retry mode 0; otherwise the
			// titled message with mode 1 is used. Both retry with the saved cancel intent and
			// arguments.
			if (downloadDialog.titleName.length() == 0) {
				IntentRetryClickListener retryListener = new IntentRetryClickListener(this, newIntent, bundle, 0);
				String message = getString(R.string.dg_not_enough_storage_title_msg);
				Logger2.logStart();
				AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
				builder.setTitle(R.string.dg_not_enough_storage_title_title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.str_retry, retryListener);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setCancelable(true);
				builder.create().show();
			} else {
				IntentRetryClickListener retryListener = new IntentRetryClickListener(this, newIntent, bundle, 1);
				String message = getString(R.string.dg_not_enough_storage_msg);
				Logger2.logStart();
				AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
				builder.setTitle(R.string.dg_not_enough_storage_title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.str_retry, retryListener);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setCancelable(true);
				builder.create().show();
			}
			// The dialog is dropped after the alert is shown, so the alert appears only once.
			downloadDialog.dismissAllowingStateLoss();
			downloadDialog = null;
		}
		resumed = true;

		updateStatusBar(this.url);

		if ((handler == null) && DomainListManager.getInstance().isUpdateNeeded()) {
			scheduleTask();
		}

		Bundle bundle = new Bundle();
		// Each type logs its events once; the reset below keeps a later resume from logging them
		// again. Sample (1) saves 1, free-all (3) saves 0, and normal (2) saves nothing.
		switch (finishReadingType) {
			case 1:
				AnalyticsTracker.getInstance().logEvent("view_end_page_sample");

				ReadingState.saveFinishedSample(1);

				analyticsEvent = "finishreading";
				AnalyticsTracker.getInstance().trackScreen(this, analyticsEvent);

				bundle.putString("content_type", "sample");
				AnalyticsTracker.getInstance().logEvent("view_finishreading", bundle);
				break;
			case 2:
				AnalyticsTracker.getInstance().logEvent("view_end_page_normal");

				analyticsEvent = "finishreading";
				AnalyticsTracker.getInstance().trackScreen(this, analyticsEvent);

				bundle.putString("content_type", "normal");
				AnalyticsTracker.getInstance().logEvent("view_finishreading", bundle);
				break;
			case 3:
				AnalyticsTracker.getInstance().logEvent("view_end_page_free_all");

				ReadingState.saveFinishedSample(0);

				analyticsEvent = "finishreading";
				AnalyticsTracker.getInstance().trackScreen(this, analyticsEvent);

				bundle.putString("content_type", "free");
				AnalyticsTracker.getInstance().logEvent("view_finishreading", bundle);
				break;
		}

		finishReadingType = 0;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Logger2.logStart();

		// Only the URL is saved. onCreate finishes on any saved state, so the saved URL is used
		// only by onRestoreInstanceState.
		outState.putString("url", this.url);
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		checkCurrentUrl = false;
	}

	@Override
	public final void onStop()
	{
		super.onStop();

		// Runs once per request: the flag is cleared and lastUrl moves to url, so a later stop
		// will not broadcast again. The shelf key defaults to 0 when absent.
		if ((DrmThreadLocks.isDrmUrl(lastUrl)) && startNextBookOnStop) {
			startNextBookOnStop = false;
			this.lastUrl = this.url;

			Intent nextIntent = new Intent(this.getPackageName() + "EndVierwew");
			nextIntent.putExtra("StartActivityNextBookStartUp", true);
			nextIntent.putExtra("SHELF_UNIQUE_KEY", intent.getLongExtra("SHELF_UNIQUE_KEY", 0L));
			this.activity.sendBroadcast(nextIntent);
		}
	}

	/**
	 * Replaces the intent's action with the account-change action, then clears the flag, so only
	 * the first shelf intent after a change carries it.
	 */
	public final void applyAccountChange(Intent intent) {
		if (!accountChanged) {
			return;
		}

		intent.setAction(this.getPackageName() + BSFragmentActivity.ACTION_ACOUNTCHANGE);
		accountChanged = false;
	}

	public final void sendViewerEndBroadcast() {
		Intent intent = new Intent(this.getPackageName() + "viewer_end");
		// Reports the current value of startNextBookOnStop.
		intent.putExtra("StartActivityNextBookStartUp", startNextBookOnStop);
		this.activity.sendBroadcast(intent);
	}

	/**
	 * The offset is relative to the current history index. Example: current index 4 with relative
	 * -2 reads index 2. A null item yields "".
	 */
	public final String getHistoryUrl(int relative) {
		WebBackForwardList historyList = webView.copyBackForwardList();
		WebHistoryItem item = historyList.getItemAtIndex(historyList.getCurrentIndex() + relative);
		if (item != null) {
			return item.getUrl();
		}

		return "";
	}

	public final void handleBack() {
		String purchaseUrl = this.purchaseUrl;
		// Purchase pages ending in "/purchase/bitcash" log a "bug_check" event whose place_uid is
		// "bitcash_" followed by the user id.
		if (purchaseUrl != null && purchaseUrl.endsWith("/purchase/bitcash")) {
			String bitcashBundleKey = PLACE_UID_BITCASH;
			AccountInfo accountInfo = AccountInfo.INSTANCE;
			String accountUid = bitcashBundleKey + accountInfo.getUserId();

			Bundle bundle = new Bundle();
			bundle.putString(PLACE_UID, accountUid);

			AnalyticsTracker.getInstance().logEvent(EVENT_NAME_BUG_CHECK, bundle);
		}

		if (!this.backBlocked) {
			int relative;

			// errorPageの場合は1つ前にもどる
			if ((this.webView.getUrl() == null
				|| !this.webView.getUrl().equals(localErrorUrl) && !this.webView.getUrl().equals(localDummyUrl)
				&& !this.webView.getUrl().equals(localBibErrorUrl))) {
				if (ErrorDialogRunnable.getInstance().isErrorUrl(this.webView.getUrl())) {
					int reviewUrlIndex = this.webView.getUrl().indexOf(ErrorDialogRunnable.getInstance().getHtmlUrl(OfflineHtmlType.REVIEW_HTML));
					// indexOf returns -1 when the review page is absent, which also counts as not
					// 0. So -2 is used unless the URL starts with the review page or lastUrl is a
					// DRM page.
					if ((reviewUrlIndex != 0) && (!DrmThreadLocks.isDrmUrl(this.lastUrl))) {
						relative = -2;
					} else {
						relative = -1;
					}
				} else {
					relative = -1;
				}
			} else {
				relative = -2;
			}

			// Example: at index 5 on a local error page, relative -2 targets index 3. If index 3's
			// URL equals lastBackUrl, relative becomes -3 and targets index 2.
			if (lastBackUrl.equals(getHistoryUrl(relative))) {
				relative -= 1;
			}

			try {
				String bibCloseUrl = resourceBundle.getString("bibCloseUrl");

				// バイブフレームワークのwebViewを表示する際は、バイブフレームワークの表示前のURLを取得
				if (this.url != null && this.url.contains(bibCloseUrl)) {
					// Steps further back while entries still contain the bib-close URL.
					// canGoBackOrForward stops the loop at the start of history.
					while (webView.canGoBackOrForward(relative)) {
						String historyUrl = getHistoryUrl(relative);

						if (historyUrl == null || !historyUrl.contains(bibCloseUrl)) {
							break;
						}

						--relative;
					}
				}
			} catch (MissingResourceException exp) {
				Logger2.logMessage("Resource 'bibCloseUrl' not found.");
			}

			// 戻るページがあれば、ページを戻る
			if (this.webView.canGoBackOrForward(relative)!= true || skipHistoryBack) {
				if (this.url != null && this.url.contains(resourceBundle.getString("bibCloseUrl"))) {
					returnToShelf();
				} else {
					// fromViewer is set in onCreate for the viewer-front action.
					if (ErrorDialogRunnable.getInstance().fromViewer) {
						returnToShelfWithBook();
					} else {
						if (pendingReload) {
							pendingReload = false;
							returnToShelfFromViewer();
						} else {
							returnToShelf();
						}
					}
				}
			} else {
				// Sets the user agent for the destination entry before moving there.
				applyUserAgent(relative);
				this.webView.goBackOrForward(relative);
			}
		}
	}

	public final boolean isFromShelf()
	{
		// True for seven viewer-origin values; a null primaryPage gives false.
		return (this.primaryPage == ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.HOME_SHELF_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.FREE_READING_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.RECOMMEND_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.GROUP_SHELF_FROM_VIEWER) ||
			(this.primaryPage == ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER);
	}

	public final void unlockScreenProgress()
	{
		if (screenProgressDialog != null) {
			// Allows state loss, so it also works after the state is saved; onRestart calls it.
			screenProgressDialog.dismissAllowingStateLoss();
			screenProgressDialog = null;
		}
	}

	public final void showScreenProgress() {
		// A lock screen that is still active is reused, so only one is added.
		if ((this.screenProgressDialog != null) && (this.screenProgressDialog.isActive()))
		{
			return;
		}

		this.screenProgressDialog = LockScreenFragment.newInstance(0, "");

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(screenProgressDialog, null);
		transaction.commitAllowingStateLoss();
	}

	public final void showDownloadDialog(Intent intent, Bundle bundle) {
		this.downloadDialog = new DownloadDialogFragment();
		this.downloadDialog.setArguments(bundle);
		// The download type is copied from the bundle into the cancel intent (0 when absent).
		// onResume later uses that intent for retry.
		int type = bundle.getInt("downloadType");
		intent.putExtra("downloadType", type);
		this.downloadDialog.cancelIntent = intent;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(downloadDialog, null);
		transaction.commitAllowingStateLoss();
	}

	public final void scheduleTask() {
		Logger2.logStart();
		// new Handler() uses the calling thread's looper. The task is posted with no delay, and
		// the handler field then blocks rescheduling.
		handler = new Handler();
		WebPageDelayedTask task = new WebPageDelayedTask(this, 0);
		handler.post(task);
	}

	public final void openExternalUrl(String url) {
		// A non-null URL opens outside the app through ACTION_VIEW. A null URL shows the
		// incorrect-URL dialog, unless that dialog is already showing.
		if (url != null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			WebViewUtil.startActivityIgnoreException(this, intent);
			return;
		}

		if (errorDialog != null && errorDialog.dialog.isShowing()) {
			return;
		}

		errorDialog = new MessageDialog(this, R.string.oops, R.string.incorrect_url, new DialogButtonListener(this, 2), true);
	}

	public final void updateStatusBar(String nextUrl) {
		// Null, blank and "about:blank" URLs leave the status bar and swipe state untouched.
		if (nextUrl == null) {
			return;
		}

		if (nextUrl.trim().isEmpty()) {
			return;
		}

		if (nextUrl.equals("about:blank")) {
			return;
		}

		boolean isBookReadingPage = DrmThreadLocks.isDrmUrl(nextUrl);
		// Created once: a legacy controller below API 30, otherwise a controller whose bars show
		// transiently on swipe.
		if (statusBarController == null) {
			View view = getWindow().getDecorView();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				statusBarController = new LegacyStatusBarController(this, view);
			} else {
				Window window = getWindow();
				WindowInsetsControllerCompat wrapper = new WindowInsetsControllerCompat(window, view);
				wrapper.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				FullscreenStatusBarController statusBarController = new FullscreenStatusBarController();
				statusBarController.activity = this;
				statusBarController.windowWrapper = wrapper;
				statusBarController.attributes = getWindow().getAttributes();
				this.statusBarController = statusBarController;
			}
		}
		// DRM pages call onOpenCancelled; all other pages call onOpenRequested.
		if (isBookReadingPage) {
			statusBarController.onOpenCancelled();
		} else {
			statusBarController.onOpenRequested();
		}

		if (swipeRefreshLayout != null) {
			ErrorDialogRunnable instance = ErrorDialogRunnable.getInstance();
			boolean isErrorPage = instance.isErrorUrl(nextUrl);
			// Pull-to-refresh is disabled on DRM pages and on ErrorDialogRunnable error pages.
			boolean swipeEnable = !isBookReadingPage && !isErrorPage;
			swipeRefreshLayout.setSwipeRefreshEnabled(swipeEnable);
		}
	}

	/**
	 * Key and prefix for the bitcash analytics event. User id "123" gives place_uid "bitcash_123".
	 */
	private static final String PLACE_UID = "place_uid";
	private static final String PLACE_UID_BITCASH = "bitcash_";
	private static final String EVENT_NAME_BUG_CHECK = "bug_check";
}
