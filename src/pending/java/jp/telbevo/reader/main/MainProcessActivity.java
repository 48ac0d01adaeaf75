/*
 * Runs the app's startup screen and decides which first screen to open. onCreate checks
 * permissions, initialises shared services, probes WebView and, when no promotion is pending,
 * starts an InitThread that prefetches the cache. The first focus gain after that reads the launch
 * intent and checks for a version change. It then runs a chain of dialogs and async requests:
 * password entry, agreement, boot check, server update info, notice, and finally routeStartup.
 * routeStartup picks token authentication, activation or login web, password setup, or direct
 * continuation. Each path posts to syncHandler, which opens the shelf activity only after both its
 * setup and cache messages have arrived.
 */
package jp.telbevo.reader.main;

import core.ApiRequest;
import core.ApiTask;
import core.AppBootstrap;
import core.AppSession;
import core.BookStore;
import core.CacheManager;
import core.ErrorDialogFactory;
import core.PermissionRequest;
import core.PrefsConfig;
import core.ServerApi;
import core.ServiceRegistry;
import core.StoreClient;
import core.UaPolicy;
import core.ViewerCache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import analytics.AnalyticsTracker;

import network.ConnectionChecker;
import network.UpdateInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import data.AccountChecker;
import data.AccountManager;
import data.AccountManager.AccountStatus;
import data.AccountSync;
import data.AccountSync.SyncMode;
import data.DataRefresher;
import data.ErrorState;
import data.LocalErrorPage;
import data.MigrationState;
import data.PreferenceStore;
import data.SampleUserHelper;
import data.SessionReset;
import data.VersionStore;
import data.ViewerSettings;

import errors.ConnectionException;
import app.error.ServerException;
import errors.SettingException;

import notice.SettingsStore;

import notification.NotificationHelper;

import report.ErrorReporter;
import report.PreviewStore;

import startup.StartupHelper;

import theme.ThemeHelper;

import tracking.AdTracker;

import ui.CustomDialog;
import ui.InputDialog;
import ui.MessageDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.common.enumeration.Environment;
import jp.telbevo.reader.control.helper.ApiEndpoints;
import jp.telbevo.reader.control.helper.PromotionRunner;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.RevisionReader;
import jp.telbevo.reader.shelf.ShelfNavigator;
import jp.telbevo.reader.shelf.ShelfPrefs;
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity;
import app.websearch.LaunchOrigin;
import jp.telbevo.reader.util.web.WebViewUtil;
import jp.telbevo.reader.viewer.config.ViewerConfig;

import util.AppInfo;
import util.AppLog;
import util.DeviceInfo;
import util.LoginHelper;
import util.MultiWindowHelper;
import util.NetworkChecker;
import util.PermissionChecker;
import util.PermissionChecker.PermissionLevel;
import util.ServerSettings;
import util.StringUtil;
import util.TrackEvent;

/**
 * Most state below is instance state, but initialized, startState, accountChanged and alive are
 * static, so they are shared by every instance, including one recreated after a configuration
 * change.
 */
public class MainProcessActivity extends Activity {

	/**
	 * Passed to BSFragmentActivity as the "primary_page" extra. In this class launchShelf assigns
	 * only NONE, DOWNLOAD_SHELF, STORE, SAMPLE_SHELF, MULTIPLE_DOWNLOAD_SHELF and FREE_READING.
	 */
	public enum StartPage {
		/** 未指定 */
		NONE,
		FIRST_SHELF,
		/** ダウンロード済み本棚 */
		DOWNLOAD_SHELF,
		/** ストア */
		STORE,
		/** おためし読み本棚 */
		SAMPLE_SHELF,
		/** キープ本棚 */
		KEEP_SHELF,
		DEFAULT_SHELF_FROM_VIEWER,
		/** Home */
		HOME_SHELF_FROM_VIEWER,
		SAMPLE_SHELF_FROM_VIEWER,
		/** GroupShelf */
		GROUP_SHELF_FROM_VIEWER,
		/** 複数冊ダウンロード */
		MULTIPLE_DOWNLOAD_SHELF,
		/** フリー読み本棚 */
		FREE_READING,
		FREE_READING_FROM_VIEWER,
		RECOMMEND_FROM_VIEWER,
		SEARCH_SHELF_STORE_FROM_VIEWER;
	}

	/**
	 * Loaded once per process by the static initializer below. It supplies the query-parameter
	 * names and URL parts read by routeStartup, launchShelf and startBootLoginWeb, and each value
	 * is trimmed where it is read.
	 */
	private static ResourceBundle resourceBundle;
	static {
		resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
	}
	/**
	 * Set true only at the end of a successful onCreate. onWindowFocusChanged consumes it and
	 * clears it, so the startup chain runs on the first focus gain only. onActivityResult also
	 * clears it, so returning from a child screen does not restart the chain.
	 */
	private static boolean initialized = false;
	/**
	 * Set to 1 while a 500 ms delayed login or activation launch is pending, and reset to 0 once
	 * that launch runs. onPause keeps the pending runnable while the value is 1. The value
	 * survives recreation through onSaveInstanceState.
	 */
	private static int startState = 0;
	public static boolean accountChanged = false;
	/**
	 * Set true in onCreate. It becomes false once launchShelf hands off to the shelf, or when
	 * finish runs. onDestroy releases the shared caches only while it is false.
	 */
	private static boolean alive = false;

	/**
	 * Comes from the ACTION_VIEW intent data, or from the "SchemaURL" extra returned by the login
	 * web screen. Its query parameters drive routeStartup's one-time-token handling and
	 * launchShelf's deep-link page choice.
	 */
	private Uri schemaUri = null;
	/**
	 * When non-null and the network is available, routeStartup opens the activation web page with
	 * this URL.
	 */
	private String activationUrl = null;
	private ConnectionChecker networkChecker = null;
	/**
	 * Non-null while a finishDelayedTask post is queued. startDelayedTask checks it so at most one
	 * such post is pending, and finishDelayedTask sets it back to null.
	 */
	private Handler postHandler = null;
	/**
	 * Used together with delayedRunnable to open the login or activation web screen 500 ms later.
	 * onPause can cancel it.
	 */
	private Handler delayHandler;
	private Handler callbackHandler = null;
	private Runnable delayedRunnable;
	/**
	 * Holds the running AccountCheckThread. errorHandler clears it, so startBootCheck never starts
	 * a second thread while one is in flight.
	 */
	private Thread checkThread;
	private Thread syncThread;
	private Thread promotionThread;
	private final String launchFlag = "1";
	/**
	 * Filled by checkVersionChange and needsVersionUpdate. It holds AppBootstrap's stored version,
	 * or 0 if reading it throws.
	 */
	private int previousVersion;
	/**
	 * The version read from VersionStore and compared against previousVersion. When it is 0,
	 * checkVersionChange takes the first-install branch.
	 */
	private int currentVersion;
	/**
	 * Holds the result of checkVersionChange, which is true when the two versions differ. It is
	 * saved and restored across recreation.
	 */
	private boolean firstRun;
	/**
	 * The input dialog currently shown. InputTextWatcher enables or disables its OK button.
	 */
	private InputDialog dialog = null;
	/**
	 * setupDone (message 1) and syncDone (message 2) are the two halves that syncHandler joins
	 * before launching the shelf.
	 */
	private boolean setupDone = false;
	private boolean syncDone = false;
	private BroadcastReceiver endAppReceiver = null;

	/**
	 * webUrl, titleId, volNo, shelfId and startPushApp are read from the launch intent in
	 * onWindowFocusChanged. launchShelf uses them when there is no schema URI.
	 */
	private String webUrl;
	private String titleId = null;
	private String volNo = null;
	private int shelfId = -1;
	private int startPushApp = 0;
	/**
	 * The success URL taken from the schema URI, or the old-style activation parameter. It is
	 * forwarded to the shelf as "Extra_WebPageView_Url_CallBack", and cleared for the sample shelf
	 * and after a failed authentication.
	 */
	private String callbackUrl = null;
	/**
	 * Forwarded to the shelf as "Extra_Web_Mask_View_Request". launchShelf resets it to 0 when the
	 * sample shelf is chosen.
	 */
	public int webMaskRequest = 0;
	private AccountManager account;
	/**
	 * A non-empty token, together with an available network, makes routeStartup start
	 * AuthenticationThread. The status value "register" makes that thread log a login event, and
	 * the status is also forwarded to the shelf.
	 */
	private String oneTimeToken = null;
	private String oneTimeTokenStatus = "";
	/**
	 * True when the activity was recreated from saved state, read from the "isSaveInstance" key.
	 * onResume then reopens the shelf directly.
	 */
	private boolean savedInstance = false;

	/**
	 * The EditText of whichever password dialog is currently shown. InputTextWatcher and the
	 * confirm handlers read it, and PasswordConfirmListener sets it to null after taking the text.
	 */
	private EditText passwordInput;

	/**
	 * Receives AccountCheckThread's result on the main thread, where this Handler was created
	 * along with the activity. A message with what 1 (updatePreferences returned false) shows an
	 * account error dialog whose button finishes the activity. Any other value continues to the
	 * server info request.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared first so that a later startBootCheck can start a new check thread.
			checkThread = null;
			switch (msg.what) {
	        case 1:
	        	MessageDialog dialog = new MessageDialog(
	        		MainProcessActivity.this, R.string.dialog_account_error_title,
	        		R.string.dialog_account_error_message, R.string.button_close,
		              (DialogInterface dialogSelf, int which) ->
			        		finishActivity(dialogSelf, which)
	        		);
	            break;
	        default:
	            requestServerInfo();
	            break;
			}
		}

		private void finishActivity(DialogInterface dialogSelf, int which) {
			finish();
		}
	};

	/**
	 * Receives PromotionThread's completion message. Whatever its contents, it continues with
	 * proceedToNext, which posts the setup half of the syncHandler join.
	 */
	private Handler nextHandler = new Handler() {
		public void handleMessage(Message msg) {
			proceedToNext();
		}
	};

	/**
	 * Message codes: 1 shows a not-authenticated dialog, 2 shows the String carried in msg.obj,
	 * and anything else continues to the network check. Both dialogs finish the activity when
	 * closed.
	 */
	private Handler loginErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			syncThread = null;

			switch (msg.what) {
			// ログイン失敗
	        case 1:
	        	MessageDialog dialog = new MessageDialog(
	        		MainProcessActivity.this, R.string.dialog_shelf_error_title,
	        		R.string.dialog_not_authenticated_error_message, R.string.button_close,
				              (DialogInterface dialogSelf, int which) ->
					              finishOnFirstError(dialogSelf, which));
	            break;

	        // エラーページ表示
	        case 2:
	        	// The cast requires msg.obj to be a String for what 2; any other type throws
	        	// ClassCastException here.
	        	String message = (String)msg.obj;
	        	MessageDialog errordialog = new MessageDialog(
		        		MainProcessActivity.this, R.string.dialog_shelf_error_title,
		        		message, R.string.button_close,
			              (DialogInterface dialogSelf, int which) ->
				              finishOnSecondError(dialogSelf, which));
	            break;

	        // ログイン成功
	        default:
	            checkConnectionAndRequest();
	            break;
			}
		}

		private void finishOnSecondError(DialogInterface dialogSelf, int which) {
			finish();
		}

		private void finishOnFirstError(DialogInterface dialogSelf, int which) {
			finish();
		}
	};

	/**
	 * The join point for the two startup halves: what 1 comes from sendSyncMessage and what 2 from
	 * InitThread. They may arrive in either order. For example, if InitThread finishes first,
	 * syncDone is set and nothing launches; the later proceedToNext sets setupDone and the shelf
	 * launches. Both flags are then reset, so another launch needs a fresh pair.
	 */
	private Handler syncHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				setupDone = true;
			} else if (2 == msg.what) {
				syncDone = true;
			}
			if (setupDone && syncDone) {
				launchShelf();
				setupDone = false;
				syncDone = false;
			}
		}
	};


	/**
	 * Loads the account singleton. For an empty user ID, it saves that empty ID to ServerSettings
	 * and marks the user as a non-member for analytics.
	 */
	private void initAccount() {
		account = AccountManager.instance();
		account.load();
		String userId = account.getUserId();
		if ("".equals(userId)) {
			ServerSettings.save(userId);
			AnalyticsTracker.instance().setProperty("is_member", String.valueOf(0));
		}
	}

	/**
	 * Picks one startup path in priority order: a one-time token with network, then an activation
	 * URL with network, then an already-checked account, then everything else. The parameter names
	 * come from the resource bundle. Each path ends in a dialog, a delayed web launch, or
	 * proceedToNext.
	 */
	private void routeStartup() {
		final String primaryActivation = resourceBundle.getString("primaryActivation").trim();
		final String primaryOneTimeToken = resourceBundle.getString("primaryOneTimeToken").trim();
		final String primarySuccesUrl = resourceBundle.getString("primarySuccesUrl").trim();
		final String primaryStatus = resourceBundle.getString("primaryStatus").trim();

		AccountChecker accountCheck = new AccountChecker(MainProcessActivity.this);

		boolean savedAccount = accountCheck.isChecked();

		// スキーマURL付きで起動された場合の処理
		if (schemaUri != null) {
			// Reset first so that a value from an earlier pass cannot leak into this URI's result.
			callbackUrl = null;
			// 新アカウント スキーマURLの処理
			oneTimeToken = schemaUri.getQueryParameter(primaryOneTimeToken);
			callbackUrl = schemaUri.getQueryParameter(primarySuccesUrl);
			oneTimeTokenStatus = schemaUri.getQueryParameter(primaryStatus);
			// Without a new-style token, the old-style activation parameter becomes the callback.
			// If that callback is non-empty, the account is treated as already checked, so the
			// savedAccount branch below is taken.
			if (oneTimeToken == null || "".equals(oneTimeToken)) {
				// 旧アカウント スキーマURLの処理
				callbackUrl = schemaUri.getQueryParameter(primaryActivation);
				if(callbackUrl != null && !"".equals(callbackUrl)) {
					savedAccount = true;
				}
			}
		}

		if (oneTimeToken != null && !"".equals(oneTimeToken) && NetworkChecker.isNetworkAvailable(getApplicationContext())) {
			// 新アカウント 事前処理
			AppBootstrap.start(this);

			// Created here on the main thread so that AuthenticationThread, which runs in the
			// background, can post its error dialog back to the UI thread.
			callbackHandler = new Handler();
			startDelayedTask();

			AuthenticationThread authenticationThread = new AuthenticationThread();
			authenticationThread.start();

		} else if (activationUrl != null && NetworkChecker.isNetworkAvailable(getApplicationContext())) {
			// Waits 500 ms before opening the activation page. startState 1 tells onPause to keep
			// this runnable queued.
			delayHandler = new Handler();
            delayedRunnable = () -> launchActivationIfNeeded();
			delayHandler.postDelayed(delayedRunnable, 500);
			startState = 1;

		} else if (savedAccount) {
			startDelayedTask();
			account = AccountManager.instance();
			account.load();

			accountCheck.check(false, MainProcessActivity.this);

			String userId = account.getUserId();
			boolean hasAccount = !StringUtil.isEmpty(userId);

			AnalyticsTracker.instance().setProperty("is_member", String.valueOf(hasAccount ? 1 : 0));

			// A correct account with an empty stored password must set a password first, so the
			// dialog replaces proceedToNext on this path.
			if (AccountStatus.CORRECT_ACCOUNT == account.getStatus() && account.getPassword().equals("")) {
				showPasswordSetupDialog(true);
			} else {
				SettingsStore settingsStore = SettingsStore.instance();
				settingsStore.load(this);
				proceedToNext();
			}
		} else {
			startDelayedTask();
			account = AccountManager.instance();
			account.load();

			AccountStatus status = account.getStatus();

			// An account that is not correct, with network available and no logged-in session,
			// goes to the login web page after 500 ms.
			if (AccountStatus.CORRECT_ACCOUNT != status && NetworkChecker.isNetworkAvailable(getApplicationContext()) == true && SessionReset.instance().isLoggedIn() == false) {
				delayHandler = new Handler();
	            delayedRunnable = () -> launchBootIfNeeded();
				delayHandler.postDelayed(delayedRunnable, 500);
				startState = 1;
			} else if (AccountStatus.CORRECT_ACCOUNT == status
					&& account.getPassword().equals("")) {
				showPasswordSetupDialog(true);

			} else {
				// The remaining cases, such as a correct account with a password or no network,
				// skip the web screens. They save the account setting, load settings and post the
				// setup half of the join.
				AccountSync.instance().init(this);

				String userId = account.getUserId();
				boolean hasAccount = !StringUtil.isEmpty(userId);

				AnalyticsTracker.instance().setProperty("is_member", String.valueOf(hasAccount ? 1 : 0));

				saveAccountSetting();
				SettingsStore.instance().load(this);
				proceedToNext();
			}
		}
	}

	/**
	 * Sends the server info request asynchronously. onServerInfoResult receives the result,
	 * including failures, which fall through to the notice request.
	 */
	private void requestServerInfo() {
		ApiRequest request = new ApiRequest();
		request.setEndpoint(ApiEndpoints.SERVER_URL);
		ApiTask task = new ApiTask(request, (ApiRequest req, Object result) -> onServerInfoResult(req, result));
		task.execute(0);
	}

	/**
	 * Posts finishDelayedTask to run on a later pass of the main loop, but only when UaPolicy is
	 * enabled and no such post is already pending. Repeated calls before it runs do nothing.
	 */
	private void startDelayedTask() {
		if (postHandler == null && UaPolicy.instance().isEnabled()) {
			postHandler = new Handler();
            Runnable runnable1 = () -> finishDelayedTask();
			postHandler.post(runnable1);
		}
	}

	/**
	 * セッション情報のサービスを初期化する.
	 */
	private void initServices() {
		// Each service gets the application context, which outlives this activity and its
		// recreations.
		BookStore.instance().init(getApplicationContext());
		ServerApi.instance().init(getApplicationContext());
		CacheManager.instance().init(getApplicationContext());
		StoreClient.instance().init(getApplicationContext());
		ViewerCache.instance().init(getApplicationContext());
		PrefsConfig.instance().init(getApplicationContext());
		UaPolicy.instance().init(getApplicationContext());
		NotificationHelper.instance().init(getApplicationContext());
		ServiceRegistry.instance().init(getApplicationContext());
	}

	/**
	 * 最初に表示する本棚を起動する.
	 */
	private void launchShelf() {
		// Local titleId and volNo shadow the fields: they come from the schema URI on the
		// deep-link path, and are copied from the fields on the push path.
		MainProcessActivity.StartPage nextPage = MainProcessActivity.StartPage.NONE;
		String titleId = null;
		String volNo = null;
		String orderGroup = null;
		if (schemaUri != null) {
			final String primarySample = resourceBundle.getString("primarySample").trim();
			final String primaryQuery2 = resourceBundle.getString("primaryQuery2").trim();
			final String primaryQuery3 = resourceBundle.getString("primaryQuery3").trim();
			final String primaryQuery4 = resourceBundle.getString("primaryQuery4").trim();
			String sampleQuery = schemaUri.getQueryParameter(primarySample);
			titleId = schemaUri.getQueryParameter(primaryQuery2);
			volNo = schemaUri.getQueryParameter(primaryQuery3);
			orderGroup = schemaUri.getQueryParameter(primaryQuery4);
			// A deep link opens a page only if it names a title or volume. For example, titleId
			// with order group set opens MULTIPLE_DOWNLOAD_SHELF; titleId with sample "1" opens
			// SAMPLE_SHELF; titleId with sample "0" or absent opens DOWNLOAD_SHELF. A URI with
			// neither title nor volume leaves NONE.
			if (titleId != null || volNo != null) {
				if (orderGroup != null) {
					nextPage = MainProcessActivity.StartPage.MULTIPLE_DOWNLOAD_SHELF;
				} else if (sampleQuery == null) {
					nextPage = MainProcessActivity.StartPage.DOWNLOAD_SHELF;
				} else {
					if (sampleQuery.equals("1")) {
						nextPage = MainProcessActivity.StartPage.SAMPLE_SHELF;
					} else {
						nextPage = MainProcessActivity.StartPage.DOWNLOAD_SHELF;
					}
				}
			}
		} else if (webUrl != null && !"".equals(webUrl)) {
			nextPage = MainProcessActivity.StartPage.STORE;
		} else {
			// A push launch maps its shelf ID: the sample or download shelf goes to SAMPLE_SHELF,
			// the free-reading shelf to FREE_READING, and any other ID, including the default -1,
			// to DOWNLOAD_SHELF.
			if (startPushApp != 0) {
				if (shelfId == ShelfPrefs.instance().getSampleShelfId()
						|| shelfId == ShelfPrefs.instance().getDownloadShelfId()) {
					nextPage = MainProcessActivity.StartPage.SAMPLE_SHELF;
				} else if (shelfId == ShelfPrefs.instance().getFreeReadingShelfId()) {
					nextPage = MainProcessActivity.StartPage.FREE_READING;
				} else {
					nextPage = MainProcessActivity.StartPage.DOWNLOAD_SHELF;
				}
				titleId = this.titleId;
				volNo = this.volNo;
			}
		}

		final String primaryBaseURL = resourceBundle.getString("baseLocalURL").trim();
		final String primaryError = resourceBundle.getString("errorFile").trim();

		// エラー画面へのリンクを作成
		String error = primaryBaseURL + primaryError;
		LocalErrorPage.instance().setPath(error);
		LocalErrorPage.instance().load(this);

		// 本棚を起動
		if (!isFinishing()) {
			// Cleared before the hand-off, so that this activity's later onDestroy releases the
			// shared caches.
			alive = false;
			MigrationState state = MigrationState.instance();
			state.init(this);
			// The migration check repeats here. When a migration runs, ShelfPrefs is reset as
			// well.
			if (state.needsMigration() && !state.isDone()) {
				state.migrate(this, true);
				ShelfPrefs.reset(this);
			}

			if (MainProcessActivity.StartPage.SAMPLE_SHELF == nextPage) {
				callbackUrl = "";
				webMaskRequest = 0;

				// サンプルユーザ起動なら状態を更新する
				SampleUserHelper sampleHelper = new SampleUserHelper(this);
				// A sample state of 1 advances to 2 when the sample shelf opens; other states are
				// left as they are.
				if (sampleHelper.getSampleState() == 1) {
					sampleHelper.setSampleState(2);
				}
			}

			// Request code 1 makes onActivityResult finish this activity when the shelf returns.
			Intent intent = new Intent(MainProcessActivity.this, BSFragmentActivity.class);
			intent.putExtra("primary_page", nextPage);
			intent.putExtra("primary_title_id", titleId);
			intent.putExtra("primary_vol_no", volNo);
			intent.putExtra("order_group", orderGroup);
			intent.putExtra("Extra_WebPageView_Url", this.webUrl);
			if (startPushApp != 0) {
				intent.putExtra("extra_start_push_app", startPushApp);
				intent.putExtra("extra_shelf_Id", shelfId);
			}
			intent.putExtra("Extra_WebPageView_Url_CallBack", callbackUrl);
			intent.putExtra("Extra_Web_Mask_View_Request", webMaskRequest);
			intent.putExtra("Extra_OneTimeToken_Status", oneTimeTokenStatus);

			startActivityForResult(intent, 1);
			// Both values 0 suppress the transition animation between the splash screen and the
			// shelf.
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Creates the checker lazily and reuses it afterwards. When the network is not ready, the
	 * error dialog's button finishes the activity instead of retrying.
	 */
	private void checkConnectionAndRequest() {
		if (networkChecker == null) {
			networkChecker = new ConnectionChecker();
		}

		// ネットワークが利用できるかチェック
		if (true == networkChecker.isReady()) {
			// 更新チェックを行う
			requestServerInfo();
		} else {
			// ネットワークに接続できない場合、警告ダイアログを表示する
            MessageDialog dialog = new MessageDialog(
            	MainProcessActivity.this, R.string.dialog_shelf_error_title,
            	R.string.network_connection_error_message,
            	R.string.button_close,
            	(DialogInterface dialogInnter, int which) -> finishOnDialogButton(dialogInnter, which));
		}
	}

	/**
	 * Continuation after a network error dialog, or directly for the DIALOG_NONE and
	 * DIALOG_ACCESS_ERROR cases. The account setting is saved only for a correct account or when
	 * there is no network. The repeated startDelayedTask call does nothing while a post is already
	 * pending.
	 */
	private void proceedAfterLogin() {
		startDelayedTask();
		account = AccountManager.instance();
		account.load();

		AccountStatus status = account.getStatus();
		if (AccountStatus.CORRECT_ACCOUNT != status && NetworkChecker.isNetworkAvailable(getApplicationContext())) {
			startDelayedTask();
		} else {
			saveAccountSetting();
		}

		SettingsStore settingsStore = SettingsStore.instance();
		settingsStore.load(this);

		proceedToNext();
	}

	/**
	 * Returns true when AppBootstrap's stored version differs from VersionStore's saved version. A
	 * nonzero saved version takes the update branch; 0 takes the first-install branch. For
	 * example, stored 5 and saved 0 runs initFirstRunSettings. Equal versions only clear the
	 * session and return false. The local firstRun shadows the field, which the caller sets from
	 * the return value.
	 */
	private boolean checkVersionChange() {
		boolean versionUpdated = false;

		previousVersion = 0;
		try {
			previousVersion = AppBootstrap.instance().getStoredVersion();
		} catch (ServerException e) {
			AppLog.logException(e);
		} catch (ConnectionException e) {
			AppLog.logException(e);
		}

		currentVersion = VersionStore.getSavedVersion(this);

		SampleUserHelper sampleUserHelper = new SampleUserHelper(this);
		if (previousVersion != currentVersion) {
			versionUpdated = true;

			boolean firstRun = false;

			if (currentVersion != 0) {

				sampleUserHelper.setSampleState(2);

				ViewerSettings settings = ViewerSettings.instance();
				settings.setOption(this, true);

				// The device ID is stored only when the setting_update option is absent and
				// account sync is in DEFAULT mode.
				if (!ViewerSettings.instance().hasOption(getString(R.string.setting_update))) {
					// アカウントモードをチェック
					AccountSync sync = AccountSync.instance();
					sync.init(this);
					SyncMode mode = sync.getMode();
					if (mode == SyncMode.DEFAULT) {
						// デフォルトモードのときだけデバイスIDを保存
						ViewerSettings.instance().setDeviceId(this, DeviceInfo.getDeviceId(this));
					}
				}

				SharedPreferences.Editor editor = getApplicationContext().
						getSharedPreferences("viewerPreference", PrefsConfig.getMode()).edit();
				editor.commit();
				SessionReset.instance().clear();
			} else {
				sampleUserHelper.setSampleState(2);
				firstRun = true;

				// First-install setup runs before the analytics and install events below are
				// logged.
				initFirstRunSettings();

				Bundle eventBundle = new Bundle();
				eventBundle.putString("config", "OFF");
				AnalyticsTracker.instance().logEventWithBundle("view_fullscreen_off", eventBundle);

				// インストール計測
				AdTracker.instance().logEvent(this, "af_app_first_opened");
			}
			sampleUserHelper.setFirstRun(firstRun);

			if (!PreviewStore.isEnabled()) {
				PreviewStore.setEnabled(false);
			}
		} else {
			SessionReset.instance().clear();
		}

		return versionUpdated;
	}

	/**
	 * Returns true only when the saved version is nonzero and differs from the stored one. For
	 * example, stored 3 and saved 4 gives true, while stored 3 and saved 0 gives false.
	 * VersionStore.saveCurrentVersion runs whatever the result is.
	 */
	private boolean needsVersionUpdate() {
		boolean result = false;

		previousVersion = 0;
		try {
			previousVersion = AppBootstrap.instance().getStoredVersion();
		} catch (ServerException e) {
			AppLog.logException(e);
		} catch (ConnectionException e) {
			AppLog.logException(e);
		}

		currentVersion = VersionStore.getSavedVersion(this);
		result = (currentVersion != 0 && previousVersion != currentVersion);

		VersionStore.saveCurrentVersion(this);

		return result;
	}

	/**
	 * A null info means no update. Otherwise the required flag is examined only if the last check
	 * date differs from today's yyyyMMdd string in the default time zone, or if the level is "0".
	 * Then any required flag other than "0" means an update is needed.
	 */
	private boolean isUpdateRequired(UpdateInfo info) {
		boolean updateNeeded = false;
		if (info != null) {
			PreferenceStore store = PreferenceStore.instance();
			store.init(this);
			String lastCheckDate = store.getLastCheckDate();

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String today = sdf.format(d);

			// lastCheckDate, getLevel and getRequiredFlag must not be null here, or equals throws
			// NullPointerException.
			if (!lastCheckDate.equals(today) || info.getLevel().equals("0")) {
				String requiredFlag = info.getRequiredFlag();
				if (!requiredFlag.equals("0")) {
					updateNeeded = true;
				}
			}
		}

		return updateNeeded;
	}

	/**
	 * 同意確認ダイアログを表示する.
	 */
	private void checkAgreementDialog() {
		// Without an account, the agreement counts as accepted and startup continues. With one, a
		// dialog is shown whose close button finishes the activity. Under restriction the title
		// and message change, and a nonzero remaining count is appended; for example, 3 gives
		// "message(3)".
		if (!AppSession.instance().hasAccount()) {
			// アカウントがない場合、同意確認済みとする
			startBootCheck();
		} else {
			MessageDialog dialog = null;
			String utilMassageres = getString(R.string.dialog_agreement_message);
			int titilleres = R.string.dialog_agreement_title;
			if (AppSession.instance().needsRestriction()) {
				utilMassageres = getString(R.string.dialog_restriction_time_message);
				int restRemaining = 0;
				restRemaining = AppSession.getRemaining();
				titilleres = R.string.dialog_restriction_title;
				if (restRemaining != 0) {
					utilMassageres = utilMassageres + "(" + AppSession.getRemaining() + ")";
				}
			}
			dialog = new MessageDialog(
				MainProcessActivity.this, titilleres,
				utilMassageres,
				R.string.button_close,
				(DialogInterface dialogSelf, int which) -> finishOnCancelButton(dialogSelf, which), null, false, false);
			dialog.show();
		}
	}

	/**
	 * 初期化START
	 */
	private class InitThread extends Thread {
		private Handler handler;
		private Context context;

		public InitThread(Handler handler, Context context) {
			this.handler = handler;
			this.context = context;
		}

		public void run() {
			CacheManager.instance().clear(context.getApplicationContext());
			CacheManager.instance().prefetch(context.getApplicationContext());
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	private void sendSyncMessage() {
		Message msg = new Message();
		msg.what = 1;
		syncHandler.sendMessage(msg);
	}

	/**
	 * ワンタイムトークンで認証する
	 * @param map 認証結果の格納先
	 * @return success boolean
	 */
	private boolean authenticateWith(HashMap map) {
		ApiRequest request = ServerApi.instance().newRequest();
		boolean success = ServerApi.instance().authenticate(request, oneTimeToken, map);
		if (!success) {
			String errorCode = request.getError().getErrorCode();
			String userMessage = request.getError().getErrorMessage();
			callbackHandler.post(() -> retryOnNetworkError(errorCode, userMessage));
		}
		return success;
	}

	private String getSettingValue() {
		String value;
		PreferenceStore store = PreferenceStore.instance();
		store.init(this);
		value = store.getPromotionMessage();
		return value;
	}

	private int getSettingCode() {
		int value;
		PreferenceStore store = PreferenceStore.instance();
		store.init(this);
		value = store.getPromotionCode();
		return value;
	}

	/**
	 * Third button of the promotion dialog: a promotion code of 0 finishes the app, and any other
	 * code continues to the notice request.
	 */
	class ExitListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (getSettingCode() == 0) {
				finish();
			} else {
				checkNotice();
			}
		}
	}

	/**
	 * Opens the stored promotion URL outside the app in a new task and finishes this activity.
	 * With an empty URL nothing happens here.
	 */
	class OpenUrlListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			PreferenceStore store = PreferenceStore.instance();
			store.init(getApplicationContext());
			String url = store.getPromotionUrl();
			if (!url.equals("")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Builds the login URL from the bundle's protocol and login path, then opens the login screen
	 * with request code 3, which onActivityResult handles. Nothing happens once the activity is
	 * finishing.
	 */
	private void startBootLoginWeb() {
		if (!isFinishing()) {
			final String protocol = resourceBundle.getString("protocolHttps").trim();
			final String loginURL = resourceBundle.getString("loginURL").trim();

			String webUrl = WebViewUtil.getBLSiteFixURLwithAff(protocol, loginURL);
			Intent intent = new Intent(
				MainProcessActivity.this, LoginWebComposeActivity.class);
			intent.putExtra("Extra_Login_Url", webUrl);
			intent.putExtra("Extra_Login_Type", LaunchOrigin.BOOT);

			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 3);
		}
	}

	private void startActivationWeb() {
		Intent intent = new Intent(MainProcessActivity.this, LoginWebComposeActivity.class);
		intent.putExtra("Extra_Activation_Url", activationUrl);
		intent.putExtra("Extra_Login_Type", LaunchOrigin.BOOT);
		startActivityForResult(intent, 3);
	}

	private void proceedToNext() {
		sendSyncMessage();
	}

	/**
	 * If a promotion is pending, runs PromotionRunner and then starts InitThread, which posts the
	 * cache half of the join. Exceptions are logged and swallowed. An empty message is sent to the
	 * handler in every case, so nextHandler still continues.
	 */
	private class PromotionThread extends Thread {
		private Handler handler;
		private Context context;

		PromotionThread(Handler handler, Context context) {
			this.handler = handler;
			this.context = context;
		}

		public void run() {
			Message msg = new Message();
			try {
				if (VersionStore.isPromotionShown(context)) {
					PromotionRunner promotion = new PromotionRunner(context, BookStore.instance().getDeviceKey());
					promotion.execute();
					new InitThread(syncHandler, context).start();
				}
			} catch (Exception e) {
				AppLog.logError("removePromotion");
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * A result of 999 stops here, and no startup path is chosen. Result 1 re-initialises the
	 * account and rechecks it before routing. Any other value routes directly.
	 */
	private void onServerResult(int result) {
		if (result != 999) {
			if (firstRun) {
				accountChanged = true;
			}

			boolean restrict = (result == 1);
			if (restrict) {
				initAccount();
				AccountChecker accountCheck = new AccountChecker(MainProcessActivity.this);
				accountCheck.check(true, MainProcessActivity.this);
			}

			routeStartup();
		}
	}

	private void finishOnDialogButton(DialogInterface dialog, int which) {
		finish();
	}
	private void finishOnCancelButton(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Runs authentication, user re-registration, analytics, sync and settings loading off the main
	 * thread. proceedToNext only sends a message, so the join itself still runs on the main
	 * thread.
	 */
	private class AuthenticationThread extends Thread {
		public void run() {
			AppLog.log("Main", "AuthenticationThread run enter.");

			HashMap map = new HashMap();

			boolean success = authenticateWith(map);

			if (success) {
				/** AccountManagerを使用して各種設定を書き換え */
				AccountManager accountManager = AccountManager.instance();
				accountManager.load();
				// Read before refreshState, from the status captured out of the schema URI.
				boolean isRegister = "register".equals(oneTimeTokenStatus);
				accountManager.refreshState();

				/** 再ログイン周り処理 */
				String userId = (String)map.get("user_id");
				String secret = (String)map.get("auth_key");
				applyRegisteredUser(userId, secret);

				String accountId = accountManager.getUserId();

				SampleUserHelper helper = new SampleUserHelper(MainProcessActivity.this);
				if ("".equals(accountId)) {
					ServerSettings.save(accountId);
					AnalyticsTracker.instance().setProperty("is_member", String.valueOf(0));
				} else if (isRegister) {
					/** 新規会員登録時の処理 */
					Bundle paramsBundle = new Bundle();
					paramsBundle.putString("method", "login");
					AnalyticsTracker.instance().logEventWithBundle("login", paramsBundle);
				}
				helper.cleanup();

				/** sync関係処理 */
				AccountSync accountSync = AccountSync.instance();
				accountSync.init(MainProcessActivity.this);
				accountSync.sync(MainProcessActivity.this, true, false);

				/** 起動処理 */
				helper.setAccepted(true);
				SettingsStore settingsStore = SettingsStore.instance();
				settingsStore.load(MainProcessActivity.this);
				proceedToNext();

			} else {
				// The error dialog has already been posted by authenticateWith; only the callback
				// URL is dropped here.
				callbackUrl = "";

			}
			AppLog.log("Main", "AuthenticationThread run leave.");
		}
	}

	/**
	 * 通信エラーダイアログ表示
	 * @param errorCode エラーコード
	 * @param userMessage メッセージ
	 */
	private void retryOnNetworkError(String errorCode, String userMessage) {
		// Every button of the resulting dialog continues startup through proceedAfterLogin instead
		// of finishing.
		DialogInterface.OnClickListener listener = (DialogInterface dialogSelf, int which) -> proceedAfterDialog(dialogSelf, which);
		showNetworkErrorDialog(Integer.valueOf(errorCode), userMessage, listener);
	}

    private void proceedAfterDialog(DialogInterface dialog, int whichButton) {
    	proceedAfterLogin();
    }

	/**
	 * メインアクティビティの終了
	 */
    @Override
	public void finish() {
		sendBroadcast(new Intent(getPackageName() + "FinishSplash"));
		alive = false;

		super.finish();
	}

	/* (非 Javadoc)
	 * アクティビティの処理終了結果が渡されたときに呼出されます。
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Cleared so that a focus gain after returning from a child screen does not rerun the
		// startup chain.
		initialized = false;

		if (1 == reqCode && !isFinishing()) {
			finish();
		} else if (3 == reqCode) {
			// Login results other than OK, CANCELED and FIRST_USER are treated as account setting
			// errors and finish the activity.
			if (RESULT_OK != resultCode && RESULT_CANCELED != resultCode && RESULT_FIRST_USER != resultCode) {
				AppLog.logError("acount setting error.");
				finish();
			} else {
				// A returned "SchemaURL" replaces the schema URI, so launchShelf later uses its
				// deep-link parameters.
				if (data != null) {
					String returnUrl = data.getStringExtra("SchemaURL");
					if (returnUrl != null && returnUrl.length() != 0) {
						schemaUri = Uri.parse(returnUrl);
					}
				}
				initAccount();
				// FIRST_USER reaches this check and finishes after re-initialising the account; OK
				// and CANCELED both continue startup.
				if (RESULT_OK != resultCode && RESULT_CANCELED != resultCode) {
					finish();
				} else {
					SettingsStore settingsStore = SettingsStore.instance();
					settingsStore.load(this);
					proceedToNext();
				}
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (!isFinishing()) {
			finish();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the window is created with it.
		ThemeHelper theme = new ThemeHelper();
		int themeResId = theme.getThemeResId();
		setTheme(themeResId);

		try {
			super.onCreate(savedInstanceState);

			if (savedInstanceState != null) {
				savedInstance = savedInstanceState.getBoolean("isSaveInstance", false);
			}

			// 権限チェック
			PermissionLevel required = PermissionChecker.getRequired();
			PermissionLevel level = PermissionChecker.check(this, required);
			// Anything short of full permission ends the activity before any service is
			// initialised. onWindowFocusChanged repeats the same check.
			if (PermissionLevel.ALL_WITH_PERMISSION != level) {
				finish();
				return;
			}

			// Crashlytics開始
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

			alive = true;

			// セッション情報のサービス初期化
			initServices();

			// 共通処理
			StartupHelper.init(this);
			MigrationState state = MigrationState.instance();
			state.init(this);
			if (state.needsMigration() && !state.isDone()) {
				state.migrate(this, true);
			}

			if (AppBootstrap.isReady()) {
				AppBootstrap.prepare();
			}
			AppBootstrap.load(this);

	    	/** AccountManagerを使用して各種設定を書き換え */
			final AccountManager accountManager = AccountManager.instance();
			accountManager.load();

			final String userId = accountManager.getUserId();

			FirebaseCrashlytics.getInstance().setUserId(userId);
			AnalyticsTracker.instance().setUserId(userId);

			SampleUserHelper helper = new SampleUserHelper(this);
			helper.setOnboarding(false);
			ServerSettings.instance().init(this);

			// The window feature must be requested before setContentView; Android throws if it is
			// requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			PaintDrawable background = new PaintDrawable(Color.argb(0, 0, 0, 0));
			getWindow().setBackgroundDrawable(background);

			WebViewUtil.setConfirmDialog(false);

			setContentView(R.layout.activity_splash);
		} catch (SecurityException e) {
			return;
		}
		try {
			// WebView更新チェック
			String agent = (new WebView(this)).getSettings().getUserAgentString();
			AppBootstrap.setUserAgent(agent);
		} catch (Exception e) {
			try {
				boolean updateDismissed = ErrorState.instance().isUpdateDismissed();
				FirebaseCrashlytics.getInstance().recordException(e);
				FirebaseCrashlytics.getInstance().setCustomKey("ErrorWebViewUpdate", updateDismissed);

				if(false == updateDismissed) {
					// 更新依頼をお願いメッセージ
					ErrorState.instance().setUpdateDismissed(true);
					MessageDialog dialog = new MessageDialog(
					        MainProcessActivity.this, R.string.dialog_webview_update_title,
					        R.string.dialog_webview_update_message, R.string.button_close,
					              (DialogInterface dialogSelf, int which) ->
						              onWebViewUpdateDismiss(dialogSelf, which),
									false, true);
					return;
				}
				finish();
				return;
			} catch (SecurityException e2) {
				return;
			}
		}
		try {
			// Reset after a successful WebView probe, so that a later failure shows the update
			// dialog again.
			ErrorState.instance().setUpdateDismissed(false);

			// 最後に変数を初期化
			initialized = true;

			// プロモーション処理
			if(VersionStore.isPromotionShown(this) == false) {
				new InitThread(syncHandler, this).start();
			}

			endAppReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Finishes only for the package-specific "endapp" action when its "endapptrue"
					// extra is true, and only if the activity is not already finishing.
					if (intent.getAction().equals(getPackageName() + "endapp")) {
						boolean endapp = intent.getBooleanExtra("endapptrue", false);
						if (endapp && !isFinishing()) {
							SampleUserHelper.reset();
							finish();
						}
					}
				}
			};
			PermissionRequest permissionRequest = new PermissionRequest(this, endAppReceiver);
			permissionRequest.request(new String[] { getPackageName() + "endapp" }, true);
		} catch (SecurityException e) {
			return;
		}

	}

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
		// On destroy for a configuration change, shared state is kept and only the framework
		// teardown runs; this instance's receiver is still released, as the new one registers its own.
		if (isChangingConfigurations()) {
			super.onDestroy();
			if (endAppReceiver != null) {
				unregisterReceiver(endAppReceiver);
			}
			return;
		}
		MigrationState state = MigrationState.instance();
		state.init(this);
		if (state.needsMigration() && !state.isDone()) {
			state.migrate(this, true);
		}

    	CacheManager.instance().clear(getApplicationContext());
		SampleUserHelper helper = new SampleUserHelper(this);
		int destroyState = helper.getDestroyState();
		// A destroy state of 1 keeps everything. State 0 clears the first-run flag and sets launch
		// state 1. Any other value runs the full sample-user cleanup.
		switch (destroyState) {
		case 1:
			break;
		case 0:
			helper.setFirstRunFlag(false);
			helper.setLaunchState(1);
			break;
		default:
			helper.cleanup();
		}
		if (!alive) {
			CacheManager.instance().release();
			ViewerCache.instance().release();
			PrefsConfig.instance().release();
		}
		// The session is kept across a destroy only while this still counts as the first launch.
		if (!AppSession.instance().isFirstLaunch(this)) {
			AppSession.instance().clearSession();
		}
        super.onDestroy();
		// Unregistered after super.onDestroy and then set to null, so it cannot be unregistered
		// twice.
		if (endAppReceiver != null) {
			unregisterReceiver(endAppReceiver);
			endAppReceiver = null;
		}
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onMultiWindowModeChanged(boolean, Configuration)
     */
    @Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
		MultiWindowHelper.handle(this, isInMultiWindowMode);
	}

	/* (非 Javadoc)
	 * このアクティビティがすでに起動されている状態で再び起動された(onResume()前に呼ばれる)場合に
	 * コールされます。ハンドリングするインテントも一緒にセットされるので、
	 * 再起動のハンドリングができます。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that the next onWindowFocusChanged reads its ACTION_VIEW data
		// and extras through getIntent.
		setIntent(intent);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
        super.onPause();

        // A pending delayed launch is cancelled when the activity pauses, except while startState
        // is 1.
        if (delayHandler != null && startState != 1) {
	        delayHandler.removeCallbacks(delayedRunnable);
	        delayHandler = null;
        }
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		firstRun = savedInstanceState.getBoolean("first");
		startState = savedInstanceState.getInt("state");
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // A recreated instance does not rerun the startup chain; it posts a direct shelf open
        // instead.
        if (savedInstance) {
        	Handler open = new Handler();
        	Runnable runnable = () -> openFirstRun();
        	open.post(runnable);
        }
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("first", firstRun);
		savedInstanceState.putInt("state", startState);

		// Read back in onCreate to set savedInstance on the recreated instance.
		savedInstanceState.putBoolean("isSaveInstance", true);
	}

	/* (非 Javadoc)
	 * 背景処理完了
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 権限チェック
		PermissionLevel required = PermissionChecker.getRequired();
		// Runs on every focus change, not only the first, so permissions revoked while the app is
		// running also end it.
		PermissionLevel level = PermissionChecker.check(this, required);
		if (PermissionLevel.ALL_WITH_PERMISSION != level) {
			finish();
			return;
		}

		// フォーカスが当たったらバージョンコードを保存
		if (hasFocus) {
			// The version code is saved on a later pass of the main loop, each time focus is
			// gained.
			Handler locationUpdate = new Handler();
			locationUpdate.post(() -> updateLocationCode());
		}
    	if (initialized) {
    		// 画面ログ
			if (AccountManager.instance().getStatus() == AccountStatus.CORRECT_ACCOUNT) {
				AnalyticsTracker.instance().logScreen(this, "home", "MainProcessActivity");
			} else if (!SessionReset.instance().hasFlag("first_guidance_complete")
					|| !SessionReset.instance().isLoggedIn()) {
				AnalyticsTracker.instance().logScreen(this, "first_login", "MainProcessActivity");
			} else {
				AnalyticsTracker.instance().logScreen(this, "login", "MainProcessActivity");
			}
			AnalyticsTracker.instance().logEvent("open");

			// 画面高さと表示領域の差分をキーボード高さとして保存
			int displayHeight = 0;
			Display display  = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Rect appRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(appRect);
			Point point = new Point();
			display.getSize(point);
			displayHeight = point.y;

			// The keyboard height is the display height minus the bottom of the visible frame. For
			// example, 2400 minus 1500 gives 900, while a visible bottom of 2400 gives 0.
			int keyBoardHeight = displayHeight - appRect.bottom;
			try {
				AppBootstrap.instance().setKeyboardHeight(keyBoardHeight);
			} catch (ServerException e) {
				AppLog.logException(e);
			} catch (ConnectionException e) {
				AppLog.logException(e);
			}

			Intent openIntent = getIntent();

			if (Intent.ACTION_VIEW.equals(openIntent.getAction())) {
				schemaUri = openIntent.getData();
			}

			webUrl = openIntent.getStringExtra("Extra_WebPageView_Url");
			startPushApp = openIntent.getIntExtra("extra_start_push_app", 0);
			if (startPushApp != 0) {
				titleId = openIntent.getStringExtra("extra_Title_Id");
				volNo = openIntent.getStringExtra("extra_vol_no");
				shelfId = openIntent.getIntExtra("extra_shelf_Id", -1);
			}

			firstRun = checkVersionChange();

			// On a version change, a saved server or login, or the MOCK environment, goes straight
			// to the agreement step; otherwise the password entry dialog is shown first.
			if (firstRun) {
				if (ServerSettings.instance().hasSavedServer() || ServerSettings.instance().hasSavedLogin()) {
					accountChanged = true;
					checkAgreementDialog();
				} else {
					if (Environment.of("prod") == Environment.MOCK) {
						accountChanged = true;
						checkAgreementDialog();
					} else {
						showPasswordEntryDialog();
					}
				}
			} else {
				// 同意確認のみを行う
				SessionReset.instance().clear();
				checkAgreementDialog();
			}

			// エラーレポート
			ErrorReporter reporter = new ErrorReporter(this);
			reporter.send();
			// Cleared so that later focus changes skip this block.
			initialized = false;
    	}

	}

	private void onWebViewUpdateDismiss(DialogInterface dialog, int whichButton) {
		finish();
	}

	private class AccountCheckThread extends Thread {
		private Handler handler;

		AccountCheckThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Sends what 1 when updatePreferences returns false; otherwise the message keeps what 0,
		 * which errorHandler treats as success.
		 */
		public void run() {
			Message msg = new Message();
			if (!updatePreferences()) {
				msg.what = 1;
			}
			handler.sendMessage(msg);
		}
	}

	private class FinishClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}
	}

	private class FinishCancelListener implements DialogInterface.OnCancelListener {
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	public class InputTextWatcher implements TextWatcher {

		/**
		 * Reads the passwordInput field rather than s, so it relies on the field still being the
		 * EditText this watcher is attached to.
		 */
		public void afterTextChanged(Editable s) {
			String text = passwordInput.getText().toString();
			if (text.length() > 0) {
				dialog.setOkEnabled(true);
			} else {
				dialog.setOkEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private void openFirstRun() {
		ShelfNavigator.openShelf(MainProcessActivity.this);
	}

	/**
	 * Stores today's yyyyMMdd date, the update-needed flag (any required flag other than "0"), the
	 * raw flag, the level parsed as an int, the URL and the message, then saves them. A
	 * non-numeric level throws NumberFormatException.
	 */
	private void saveUpdatePreference(UpdateInfo info) {
		AppLog.log("Main", "[ShelfSyncTask] saveUpdatePreference start");

		PreferenceStore store = PreferenceStore.instance();
		store.init(this);

		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(d);

		store.setLastUpdateDate(today);
		store.setUpdateNeeded(!info.getRequiredFlag().equals("0"));
		store.setRequired(info.getRequiredFlag());

		String level = info.getLevel();
		int number = Integer.valueOf(level);
		store.setLevel(number);

		store.setUrl(info.getUrl());
		store.setMessage(info.getMessage());

		store.save(getApplicationContext());
	}

	/**
	 * Any failure while reading or storing the version code is swallowed.
	 */
	private void updateLocationCode() {
		try {
			int versionCode = AppInfo.getVersionCode(this);
			ViewerSettings.instance().setVersion(getApplicationContext(), versionCode);
		} catch (Exception e) {
			// do nothing
		}
	}

	private void saveAccountSetting() {
		String userId = account.getUserId();
		ServerApi serverApi = ServerApi.instance();
		try {
			serverApi.setAccountSetting(userId);
		} catch (SettingException e) {
			AppLog.logError("setAccountSetting() catched exception e:" + e);
		}
	}

	private void initFirstRunSettings() {
		SessionReset s = SessionReset.instance();
		s.load();
		// A pending session with no saved user ID is re-marked pending, and the sample user is
		// cleaned up.
		if (s.isPending() && StringUtil.isEmpty(s.getSavedUserId())) {
			s.setPending(true);

			SampleUserHelper helper = new SampleUserHelper(this);
			helper.cleanup();
		}

		ViewerSettings settings = ViewerSettings.instance();
		settings.setOption(this, true);
		settings.setPageMode(this, ViewerConfig.PageMode.FIRST_PAGE);
		settings.setEnabled(this, false);
		settings.setDeviceId(this, DeviceInfo.getDeviceId(this));
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences("viewerPreference", PrefsConfig.getMode()).edit();
		editor.commit();

		RevisionReader reader = new RevisionReader(MainProcessActivity.this);
		// Seeds the preview store with the revision read from local storage and enables it.
		PreviewStore.setState(reader.read());
		PreviewStore.setEnabled(true);

		VersionStore.setFirstRunDone(true);
	}

	/**
	 * Clears the update-needed flag and last update date, then resets the account's cached data.
	 * When a promotion is pending, it runs PromotionRunner and starts the cache thread. It returns
	 * true in all cases.
	 */
	private boolean updatePreferences() {
		AppLog.log("Main", "### update preference BL2 -> BL2");
		PreferenceStore store = PreferenceStore.instance();
		store.init(this);

		store.setUpdateNeeded(false);
		store.setLastUpdateDate("");

		store.save(this);

    	/** AccountManagerを使用して各種設定を書き換え */
		AccountManager accountManager = AccountManager.instance();
		accountManager.clearCache();
		accountManager.resetData();

		if(VersionStore.isPromotionShown(this)) {
			PromotionRunner promotion = new PromotionRunner(this, BookStore.instance().getDeviceKey());
			promotion.execute();
			new InitThread(syncHandler, this).start();
		}

		return true;
	}

	public void showNetworkErrorDialog(int restrictCount, String userMessage, DialogInterface.OnClickListener listener) {

		AppLog.log("jaetest", "showNetworkErrorDialog:"+restrictCount);

		// 終了要求通知
		StringBuilder builder = new StringBuilder(getPackageName());
		builder.append("endapp");
		Intent intent = new Intent(builder.toString());
		sendBroadcast(intent);

        // An unknown error code is replaced by the mapped code when ErrorState has one.
        if(ErrorState.instance().isKnownError(String.valueOf(restrictCount)) == false) {
            String mappedCode = ErrorState.instance().getMappedCode();
            if(mappedCode != null) {
                restrictCount = Integer.parseInt(mappedCode);
            }
        }

		// エラーコードに対応するダイアログを呼び出す
		HashMap parameter = new HashMap<>();
		// The factory picks the dialog type and fills parameter with the "titleId" and "message"
		// used below.
		ErrorDialogFactory.DialogType dialogType = ErrorDialogFactory.create(this, restrictCount, R.string.dialog_service_title_not_connect, userMessage, parameter);

		switch(dialogType) {
		case DIALOG_NONE:
		case DIALOG_ACCESS_ERROR:
			// For these two types no dialog is shown, and startup continues at once.
			proceedAfterLogin();

			break;

		default: {
			// エラーコード付きのダイアログメッセージを表示する
			int id = (Integer)parameter.get("titleId");
			String message = (String)parameter.get("message");
			// エラーコードなし（通信不可）は特定の値を設定
			restrictCount = ((restrictCount == -1) ? 99999 : restrictCount);
			if (!isFinishing()) {
				@SuppressWarnings("unused")
				MessageDialog dialog = new MessageDialog(
						this, id, message + "(" + String.valueOf(restrictCount) + ")",
						R.string.button_close, listener, null, false, true);
			}
			break;
		}
		}
	}

	/**
	 * An empty password reopens the setup dialog in retry form. Otherwise the user is registered
	 * on a background thread. On success, credentials are saved, PromotionThread runs and the
	 * account token is set; on a request error, the retry form reopens.
	 */
	private class PasswordConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			String newPass = passwordInput.getText().toString();
			// Set to null once the text has been read, so a later dialog gets a fresh EditText.
			passwordInput = null;

			if (newPass.equals("")) {
				showPasswordSetupDialog(false);
			} else {
				String newId = account.getUserId();
				ServerApi serverApi = ServerApi.instance();
				ApiRequest request = serverApi.newRequest();
				// registerUser waits for the server, so it runs on its own thread; its result is handled
				// on the UI thread, through this handler made on it.
				Handler resultHandler = new Handler();
				new Thread(() -> {
					// Stays empty when registration throws. The request's error state then decides
					// which branch runs.
					String strResult = "";
					try {
						 if (false) {
							throw new IOException();
						}
						strResult = serverApi.registerUser(request, newId, newPass);
					} catch (ConnectionException e) {
						AppLog.logException(e);
					} catch (IOException e) {
						AppLog.logException(e);
					}

					String registered = strResult;
					resultHandler.post(() -> {
						if (!request.hasError()) {

							/* 【リーダーID保存用】保存 */
							account.saveCredentials(newId, registered);
							saveAccountSetting();
							account.refreshState();

							/*【会員】*/
							ServerSettings.save(newId);

							// Completion goes to nextHandler, which continues with proceedToNext.
							promotionThread = new PromotionThread(nextHandler, MainProcessActivity.this);
							promotionThread.start();

							// エラーレポート
							ErrorReporter reporter = new ErrorReporter(MainProcessActivity.this);
							reporter.send();

							WebViewUtil viewUtil = new WebViewUtil();
							if (viewUtil.isSamplePreviousUser()) {
								// トライアルアカウント → 自アカウントの復旧処理
								SampleUserHelper helper = new SampleUserHelper(MainProcessActivity.this);
								helper.resetSampleUser();
								BookStore.instance().refreshSamples();
							}

							AppSession.instance().setTrackEvent(TrackEvent.MainProcessActivity_PasswardInputPosiListener);
							AppSession.instance().setUserAccount(MainProcessActivity.this, account.getAccountToken());

						} else {
							showPasswordSetupDialog(false);
						}
					});
				}).start();
			}
		}

	}

	/**
	 * Builds a visible-text input dialog with OK disabled until text is typed. Closing it finishes
	 * the activity.
	 */
	private void showPasswordEntryDialog() {
		passwordInput = new EditText(this);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

		dialog = new InputDialog(
				MainProcessActivity.this,
				passwordInput,
				R.string.view_password_input, R.string.button_close, R.string.next_message,
				(DialogInterface dialogSelf, int which) -> onPasswordConfirm(dialogSelf, which),
				(DialogInterface dialogSelf, int which) -> finishOnPasswordCancel(dialogSelf, which),
				false, true);
		dialog.setOkEnabled(false);
		passwordInput.addTextChangedListener(new InputTextWatcher());
	}

	private void onPasswordConfirm(DialogInterface dialog, int whichButton) {
		// The text is trimmed here, but the OK button checks the untrimmed length. For example, "
		// " enables OK, trims to empty, and reopens this dialog.
		String password = passwordInput.getText().toString().trim();
		if (password.length() > 0) {
			// ソフトキーボードの非表示
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		    // ブロック判定
		    if (ServerSettings.instance().isBlocked(this, password)) {
				MessageDialog dialogbk = new MessageDialog(
					MainProcessActivity.this, R.string.view_password_input,
					R.string.dialog_password_setup_message3,
					R.string.button_close,
					(DialogInterface dialog2, int which2) ->
			        	onPasswordRetry(dialog2, which2)
		        );
		    } else {
				ServerSettings.instance().setCode(password);
				accountChanged = true;
				checkAgreementDialog();
		    }
		} else {
			showPasswordEntryDialog();
		}
	}

	private void finishOnPasswordCancel(DialogInterface dialog, int which) {
		finish();
	}

	private void onPasswordRetry(DialogInterface dialog, int whichButton) {
		showPasswordEntryDialog();
	}

    /**
     * Builds a masked password input. call true selects the first-time title and button text;
     * false selects the retry title and button text. The dialog's cancel button and its cancel
     * action both finish the activity.
     */
    private void showPasswordSetupDialog(boolean call) {
    	passwordInput = new EditText(this);
		// パスワード非表示設定
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		String titlePassword;
		int buttonId;

		if(call) {
			titlePassword = getString(R.string.dialog_password_setup_title);
			buttonId = 2131886218;
		} else {
			titlePassword = getString(R.string.dialog_password_setup_title2);
			buttonId = 2131886345;
		}

		dialog = new InputDialog(MainProcessActivity.this, passwordInput, buttonId, titlePassword, R.string.button_close, R.string.next_message,
				new PasswordConfirmListener(), new FinishClickListener(), new FinishCancelListener());
		dialog.setOkEnabled(false);
		passwordInput.addTextChangedListener(new InputTextWatcher());
	}

	private void startBootCheck() {
		// needsVersionUpdate also saves the current version, so this check reports a given version
		// change only once.
		boolean versionUpdate = needsVersionUpdate();
		if (versionUpdate || VersionStore.isPromotionShown(this)) {
			// A version change or a pending promotion runs the account check at most once at a
			// time; otherwise startup goes straight to the server info request.
			if (checkThread == null) {
				checkThread = new AccountCheckThread(errorHandler);
				checkThread.start();
			}
		} else {
			requestServerInfo();
		}
	}

	private void showDialogOrQuit() {
		PreferenceStore store = PreferenceStore.instance();
		store.init(this);
		// A stored promotion shows a three-button dialog: store, close and next. Without one,
		// startup continues to the notice request.
		if (store.hasPromotion()) {
			new CustomDialog(MainProcessActivity.this,
					R.string.dialog_notification_title,
					getSettingValue(), R.string.button_close,
					R.string.button_store, R.string.next_message,
					new OpenUrlListener(), null,
					new ExitListener(), false);
		} else {
			checkNotice();
		}
	}

	private void checkNotice() {
		// Asynchronous; its integer result goes to onServerResult.
		SettingsStore.instance().requestNotice(MainProcessActivity.this, result -> onServerResult(result));
	}

	private void launchActivationIfNeeded() {
		if (UaPolicy.instance().isEnabled()) {
			UaPolicy.instance().reset();
		}
		startActivationWeb();
		// Reset after the launch so onPause can again cancel later delayed runnables.
		startState = 0;
	}

	private void launchBootIfNeeded() {
		startBootLoginWeb();
		startState = 0;
	}

	private void onServerInfoResult(ApiRequest request, Object result) {
		try {
			// Request errors, a false update check, and any exception all continue to the notice
			// request, so server info never blocks startup.
			if (request.hasError()) {
				checkNotice();
			} else {
				UpdateInfo info = (UpdateInfo) result;
				boolean updateNeeded = isUpdateRequired(info);
				if (updateNeeded) {
					saveUpdatePreference(info);
					showDialogOrQuit();
				} else {
					checkNotice();
				}
			}
		} catch (Exception e) {
			// ここでは（通信エラーも含めて）エラーにしない
			checkNotice();
		}
	}

	/**
	 * Resets UaPolicy and clears postHandler, allowing startDelayedTask to post again.
	 */
	private void finishDelayedTask() {
		UaPolicy.instance().reset();
		postHandler = null;
		AppLog.log("Main", "Runnable end.");
	}

	private void applyRegisteredUser(String userId, String authKey) {
		WebViewUtil viewUtil = new WebViewUtil();
		String strResult = viewUtil.registUserIdkey(userId, authKey);
		// A null result skips all follow-up. A user change logs "login_others" for a non-empty
		// result, starts login and may schedule the delayed task. A previous sample user has its
		// revision code cleared and the sample user reset. Data is then refreshed and the account
		// token is set.
		if (strResult != null) {
			if (viewUtil.isChangeUser()) {
				// アカウント変更
				if (strResult.length() > 0) {
					AnalyticsTracker.instance().logEvent("login_others");
				}
				LoginHelper.startLogin(this);
				if (postHandler == null && UaPolicy.instance().isEnabled()) {
					startDelayedTask();
				}
			} else if (viewUtil.isSamplePreviousUser()) {
				// トライアルアカウント → 自アカウントの復旧処理
				viewUtil.clearRevisionCode();
				SampleUserHelper helper = new SampleUserHelper(this);
				helper.resetSampleUser();
			}
			AccountManager accountManager = AccountManager.instance();
			// データ強制更新
			DataRefresher.instance().refresh();
			AppSession.instance().setTrackEvent(TrackEvent.MainProcessActivity_performLoginProcess);
			AppSession.instance().setUserAccount(this, accountManager.getAccountToken());
		}
	}
}
