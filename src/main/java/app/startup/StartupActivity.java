/*
 * Runs the app's start-up screen. onCreate checks permissions, starts the shared service
 * singletons, rebuilds CommonEnvironment, confirms a WebView can be built and raises the static
 * launchflag. The next window-focus change with that flag set compares the stored version with the
 * running one, seeds preferences on a fresh install or update, and then goes to checkSoftware or
 * the server password dialog. checkSoftware either runs a table update through StoreLoadTask,
 * starts a StartupThread, or shows a blocking error dialog when MarlinManager is in its reset
 * state. The static running flag, cleared in finish, decides whether onDestroy unbinds the shared
 * services.
 */
package app.startup;

import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.base.ActivityContext;
import app.broadcast.LocalBroadcastRegistrar;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.storage.PreferenceManager2;
import app.storage.BookDatabase;
import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.DownloadManager;
import app.storage.DownloadServiceConnection;
import app.storage.FontManager;
import app.storage.FontServiceConnection;
import app.storage.MarlinState;
import app.storage.ManagerBase;
import app.storage.MarlinManager;
import app.storage.PreferenceKey;
import app.storage.PreferenceServiceConnection;
import app.storage.ReaderDatabase;
import app.storage.ReaderModel;
import app.storage.ReviewManager;
import app.storage.BookApi;
import app.storage.StoreLoadTask;

import app.dialog.EditTextDialog;
import app.dialog.MultiActionReceiver;
import app.dialog.SearchKeyListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.ServerConfig;

import app.error.ApiException;
import app.error.StoreException;
import app.error.ServerException;

import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.FirstGuidanceState;
import app.prefs.GuidanceKind;
import app.prefs.LockSettings;
import app.prefs.ShelfState;
import app.prefs.UpdateInfo;
import app.prefs.ViewerSettings;

import app.fontdownload.ProgressDialogCancelListener;
import app.guidance.GuidanceManager;
import app.model.PageEdgeState;
import app.ui.listeners.SearchTextWatcher;
import app.format.BuildFlavor;
import app.inject.DbUpgradeState;
import app.helper.PreferenceEditor;
import android.view.ContextThemeWrapper;
import toast.ui.ToastManager;

import push.PushControl;
import push.PushNotificationConfigSender;
import push.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.shelf.BSShelfDetailConfigNotifications;
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

public abstract class StartupActivity extends ActivityContext {
  public MainProcessHandler viewerHandler;

  public Handler requestHandler;
  public AccountInfo account;
  /**
   * Running app's software code from the environment model; it stays 0 when that lookup throws
   * ApiException or ServerException.
   */
  public int softwareCode;
  /**
   * Version stored by DbUpgradeState; the focus-change logic treats 0 as a fresh install and any
   * other differing value as an update.
   */
  public int nowver;
  /**
   * Passed to the StartupThread that checkSoftware starts.
   */
  public MainProcessHandler shelfHandler;
  /**
   * Receives what 1 from readyShelf and is handed to the StartupThread that onCreate starts when
   * tables are not yet updated.
   */
  public MainProcessHandler mainHandler;
  /** Created on the starting thread for the token login's error result (ActivationCallback). */
  public Handler idleHandler;
  public StartupThread thread;
  /**
   * Non-null once scheduleStartup has posted its DelayedAction, which stops a second post from
   * this instance.
   */
  public Handler checkHandler;
  /**
   * Static: set true near the end of onCreate and cleared after the focus-change launch work or by
   * any onActivityResult, so that work runs at most once per creation.
   */
  public static boolean launchflag = false;
  public boolean firstCheckFlag;
  public String titleid;
  public String volumeNo;
  public Uri schemaUri;
  public String webPageUrl;
  /**
   * Stays -1 unless a push launch carries extra_shelf_Id.
   */
  public int shelfId = -1;
  /**
   * Non-zero only for a push launch; only then are title, volume and shelf extras read.
   */
  public int startPushFlag;
  public String messageTitle;
  public String messageBody;
  public String messageUrl;
  public boolean launchDialogDrawFlag = false;
  public EditText pwdEdit;
  public EditTextDialog pwdDialog;
  /**
   * Static: true from onCreate until finish; onDestroy unbinds the download, font and preference
   * services only while it is false.
   */
  public static boolean running = false;
  /**
   * Paired with pendingTask; onPause removes the task and drops this handler unless savedState is
   * 1.
   */
  public Handler pendingHandler;
  public DelayedAction pendingTask;
  /**
   * True when the running version differs from the stored one; kept across recreation under the
   * key "first".
   */
  public boolean firstLaunch = false;
  /**
   * Static, so every instance sees the value restored from the "state" key.
   */
  public static int savedState = 0;
  public boolean recreated = false;
  /** The startup thread's account check and the download restart each report once (mainHandler). */
  public boolean firstReady = false;
  public boolean secondReady = false;
  /** From the launch URI: the page to open after login, the one-time token and its status. */
  public String callbackUrl = null;
  public String extraDetail = null;
  public String extraLabel = "";
  public MultiActionReceiver receiver;
  /**
   * Loaded when the class initializes; if the bundle is absent, getBundle throws
   * MissingResourceException and class loading fails.
   */
  public static final ResourceBundle resources = ResourceBundle
      .getBundle("jp.telbevo.reader.resources.resources");

  /**
   * Returns true only for a non-null model whose latest version is not "0" and whose check date is
   * not today or whose update level is "0". Example: latest "2.1", level "1", stamp from yesterday
   * gives true; once storeUpdateInfo stamps today, the same model gives false for the rest of the
   * day.
   */
  public static boolean needsUpdate(NotificationModel model) {
    if (model != null) {
      UpdateInfo info = UpdateInfo.INSTANCE;
      info.load();
      String checkDate = info.versionCheckDate;
      Date date = new Date();
      // The yyyyMMdd form uses the default time zone, so the comparison is by calendar day,
      // matching the stamp storeUpdateInfo writes.
      if ((!checkDate.equals(new SimpleDateFormat("yyyyMMdd").format(date)) || model.getUpdateLevel().equals("0"))
          && !model.getLatestcVersion().equals("0")) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void finish() {
    // The broadcast goes out before running is cleared; running false then lets onDestroy release
    // the shared services.
    this.sendBroadcast(new Intent(this.getPackageName() + "FinishSplash"));
    running = false;
    super.finish();
  }

  public final void launch() {
    GuidanceManager manager = GuidanceManager.getInstance();
    // ActivationCallback becomes the guidance callback, so both the onAccountChecked call below
    // and later guidance steps report back to this activity.
    manager.guidanceState = new ActivationCallback(this);
    FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
    try {
      // Guidance states below 1001 open the guidance screen and return before onAccountChecked, so
      // the account callback runs here only at 1001 or above.
      if (guidanceState.loadGuidanceState(GuidanceKind.GUIDANCE) < 1001) {
        Intent intent = new Intent(this, FirstGuidanceComposeActivity.class);
        intent.setAction("dialog_welcome");
        intent.setFlags(65536);
        this.startActivity(intent);
        return;
      }
      manager.guidanceState.onAccountChecked(0);
    } catch (Exception e) {
      // Any failure is reported and swallowed, leaving the activity open with no next step
      // started.
      e.toString();
      Logger2.reportFailure();
    }
  }

  public final void checkAccount() {
    // The first call posts the domain-list check if one is needed; the later call in the branch
    // posts only if this one did not, because checkHandler is still null.
    this.scheduleStartup();
    (this.account = AccountInfo.INSTANCE).load();
    AccountStatus status = this.account.getAccountStatus();
    // An incorrect account that is online waits for the domain-list check. A correct account, or
    // any offline device, goes straight to login, which saves the auth key from the stored user
    // id.
    if (AccountStatus.CORRECT_ACCOUNT != status && DeviceUtil.isOnline(this.getApplicationContext())) {
      this.scheduleStartup();
    } else {
      this.login();
    }
    GuidanceManager.getInstance();
    GuidanceManager.checkGuidanceVersion();
    // readyShelf runs on every path, so mainHandler always gets message 1 after the account
    // branch.
    this.readyShelf();
  }

  public final void checkSoftware() {
    MarlinManager.getInstance();
    boolean resetState = MarlinManager.isResetState();
    boolean versionChanged = true;
    // In reset state the whole version path is skipped and only the blocking error dialog is
    // shown.
    if (!resetState) {
      this.softwareCode = 0;
      try {
        this.softwareCode = CommonEnvironment.getEnvironmentModel().getSoftwareCode();
      } catch (ApiException e) {
        Logger2.logException(e);
      } catch (ServerException e) {
        Logger2.logException(e);
      }
      int currentVersion = DbUpgradeState.getCurrentVersion();
      this.nowver = currentVersion;
      // Example: code 120 with stored 110 sets versionChanged true. Stored 0 or equal codes leave
      // it false. If the code lookup threw, softwareCode is 0, so any non-zero stored version
      // counts as changed.
      if (currentVersion == 0 || this.softwareCode == currentVersion) {
        versionChanged = false;
      }
      try {
        // The code is fetched again here, so a failure only skips storing version_code_id and does
        // not alter versionChanged.
        int code = CommonEnvironment.getEnvironmentModel().getSoftwareCode();
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        PreferenceKey shelfKey = PreferenceKey.SHELF_PREFERNCE;
        prefs.putInt("version_code_id", code, shelfKey);
        PreferenceManager2.getInstance().commitPreferences(shelfKey);
      } catch (ApiException e) {
        Logger2.logException(e);
      } catch (ServerException e) {
        Logger2.logException(e);
      }
      // Same version and tables not yet updated: run the table update first
      if (!versionChanged
          && !PreferenceManager2.getInstance().getBoolean2("new_table_updated", false, PreferenceKey.SHELF_PREFERNCE)) {
        // The table update goes through StoreLoadTask, whose result reaches ActivationCallback; no
        // StartupThread is started on this path.
        this.runTableUpdate();
      } else if (this.thread == null) {
        (this.thread = new StartupThread(this, this.shelfHandler)).start();
      }
      return;
    }
    String message = this.getString(2131820744);
    MarlinManager.getInstance();
    int titleId;
    // With the state before no-state, the error code is appended in parentheses when non-zero; for
    // example, code 7 gives the message followed by "(7)".
    if (MarlinManager.isStateBeforeNoState()) {
      message = this.getString(2131820924);
      titleId = 2131820915;
      if (MarlinManager.lastErrorCode != 0) {
        message = message + "(" + MarlinManager.lastErrorCode + ")";
      }
    } else {
      titleId = 2131820757;
    }
    ServerUrlClickListener listener = new ServerUrlClickListener(this, 2);
    Logger2.trackDialogShown();
    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
    builder.setTitle(titleId);
    builder.setMessage(message);
    builder.setPositiveButton(2131820625, listener);
    builder.setOnKeyListener(new SearchKeyListener(2));
    // The dialog cannot be cancelled, so its positive button with ServerUrlClickListener mode 2 is
    // the only way out.
    builder.setCancelable(false);
    builder.create().show();
  }

  public final void readyShelf() {
    Message message = new Message();
    // mainHandler's handler acts on what 1; this message carries no other data.
    message.what = 1;
    this.mainHandler.sendMessage(message);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result clears launchflag, so a later focus change does not rerun the launch logic.
    launchflag = false;
    // Request 1 finishes the activity whatever its result, unless it is already finishing.
    if (1 == requestCode && !this.isFinishing()) {
      this.finish();
      return;
    }
    if (3 == requestCode) {
      // Only -1 (RESULT_OK), 0 (RESULT_CANCELED) and 1 get past this point. Example: result 5
      // reports a cancel and finishes.
      if (-1 != resultCode && resultCode != 0 && 1 != resultCode) {
        Logger2.reportCancel();
        this.finish();
        return;
      }
      if (data != null) {
        String schemaUrl = data.getStringExtra("SchemaURL");
        // An empty SchemaURL is ignored, so an earlier schemaUri is kept.
        if (schemaUrl != null && schemaUrl.length() != 0) {
          this.schemaUri = Uri.parse(schemaUrl);
        }
      }
      this.clearMemberFlag();
      // Result 1 still records the schema URI and member flag, then finishes here. Only -1 and 0
      // go on to the guidance check and readyShelf.
      if (-1 != resultCode && resultCode != 0) {
        this.finish();
        return;
      }
      GuidanceManager.getInstance();
      GuidanceManager.checkGuidanceVersion();
      this.readyShelf();
    }
  }

  @Override
  public final void onBackPressed() {
    // Goes through finish, so the FinishSplash broadcast is sent and running is cleared.
    if (!this.isFinishing()) {
      this.finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    PreferenceKey shelfKey;
    try {
      super.onCreate(savedInstanceState);
      // Only a bundle saved by this class carries isSaveInstance; onResume uses the flag to tell a
      // restored instance apart from a fresh one.
      if (savedInstanceState != null) {
        this.recreated = savedInstanceState.getBoolean("isSaveInstance", false);
      }
      // A missing permission finishes before running is set or any service starts.
      if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.check(this, PermissionChecker.requiredPermissions())) {
        this.finish();
        return;
      }
      FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
      running = true;
      // Must come before the preference calls below, because it starts PreferenceManager2 with the
      // application context.
      this.initServices();
      AnalyticsTracker.getInstance().attach(this);
      LockSettings lockSettings = LockSettings.getInstance();
      lockSettings.load(this);
      // A stored password with the lock turned off turns the lock back on; onDestroy repeats this
      // check.
      if (lockSettings.hasPassword() && !lockSettings.lockEnabled) {
        lockSettings.setLockEnabled(this, true);
      }
      // Clears the static environment left by an earlier instance, so initialize builds it afresh
      // for this context.
      if (CommonEnvironment.initialized) {
        CommonEnvironment.initialized = false;
        CommonEnvironment.instance = null;
        CommonEnvironment.appContext = null;
        CommonEnvironment.environmentModel = null;
      }
      CommonEnvironment.initialize(this);
      AccountInfo accountInfo = AccountInfo.INSTANCE;
      accountInfo.load();
      FirebaseCrashlytics.getInstance().setUserId(accountInfo.getUserId());
      AnalyticsTracker.getInstance().setUserId(accountInfo.getUserId());
      PreferenceManager2 prefs = PreferenceManager2.getInstance();
      shelfKey = PreferenceKey.SHELF_PREFERNCE;
      prefs.getInt2("boot", 1, shelfKey);
      PreferenceManager2.getInstance().getBoolean2("confirmed_sync", false, shelfKey);
      PreferenceManager2.getInstance().getBoolean2("webview_permission", false, shelfKey);
      PreferenceManager2.getInstance().getString2("prefix_baseUrl", "", shelfKey);
      PreferenceManager2.getInstance().getBoolean2("first_Install_State", false, shelfKey);
      PreferenceManager2.getInstance().getBoolean2("first_user", true, shelfKey);
      PreferenceManager2.getInstance().getInt2("first_user_extension", 0, shelfKey);
      PreferenceManager2.getInstance().getBoolean2("login_user", false, shelfKey);
      PreferenceManager2.getInstance().getInt2("login_user_ext", 0, shelfKey);
      PreferenceManager2.getInstance().getString2("login_user_action", "", shelfKey);
      PreferenceManager2.getInstance().getString2("login_user_label", "", shelfKey);
      PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, shelfKey);
      // webview_permission is forced back to false and committed on every creation.
      PreferenceManager2.getInstance().putBoolean("webview_permission", false, shelfKey);
      PreferenceManager2.getInstance().commitPreferences(shelfKey);
      ServerConfig.getInstance().load();
      this.requestWindowFeature(1);
      PaintDrawable drawable = new PaintDrawable(Color.argb(0, 0, 0, 0));
      this.getWindow().setBackgroundDrawable(drawable);
      WebViewUtil.setConfirmDialog(false);
      this.setContentView(2131493025);
    } catch (SecurityException e) {
      return;
    }
    try {
      // Building a throwaway WebView both proves WebView works and yields the user-agent string
      // kept in externalRootPath.
      CommonEnvironment.externalRootPath = new WebView(this).getSettings().getUserAgentString();
    } catch (Exception e) {
      // The WebView could not be created: ask once for a WebView update, otherwise close
      try {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        PreferenceKey errorKey = PreferenceKey.SHELF_PREFERNCE;
        boolean alreadyShown = prefs.getBoolean2("error_webview_update", false, errorKey);
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().setCustomKey("ErrorWebViewUpdate", alreadyShown);
        // The update prompt is shown once per failure streak; a second failure in a row finishes
        // without a dialog.
        if (!alreadyShown) {
          PreferenceManager2.getInstance().putBoolean("error_webview_update", true, errorKey);
          PreferenceManager2.getInstance().commitPreferences(errorKey);
          ServerUrlClickListener listener = new ServerUrlClickListener(this, 0);
          String message = this.getString(2131820954);
          Logger2.trackDialogShown();
          AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
          builder.setTitle(2131820953);
          builder.setMessage(message);
          builder.setPositiveButton(2131820625, listener);
          builder.setOnKeyListener(new SearchKeyListener(2));
          builder.setCancelable(false);
          builder.create().show();
          return;
        }
        this.finish();
        return;
      } catch (SecurityException securityException) {
        return;
      }
    }
    try {
      // Success clears the shown flag, so a later WebView failure prompts again.
      PreferenceManager2.getInstance().putBoolean("error_webview_update", false, shelfKey);
      PreferenceManager2.getInstance().commitPreferences(shelfKey);
      // Marks this creation as pending the focus-change launch logic.
      launchflag = true;
      // Starts a StartupThread only while tables are not yet updated; checkSoftware later chooses
      // between a table update and its own thread.
      if (!PreferenceManager2.getInstance().getBoolean2("new_table_updated", false, shelfKey)) {
        new StartupThread(this.mainHandler, this).start();
      }
      MultiActionReceiver newReceiver = this.receiver = new MultiActionReceiver(this, 3);
      // Listens for packageName + "endapp"; onDestroy unregisters this receiver on both of its
      // paths.
      new LocalBroadcastRegistrar(this, newReceiver).register(true, new String[]{this.getPackageName() + "endapp"});
    } catch (SecurityException e) {
    }
  }

  @Override
  public final void onDestroy() {
    // A destroy caused by a configuration change skips the cleanup below so services and downloads
    // survive it; only this instance's receiver is released, as the new instance registers its own.
    if (this.isChangingConfigurations()) {
      super.onDestroy();
      if (this.receiver != null) {
        this.unregisterReceiver(this.receiver);
      }
      return;
    }
    LockSettings lockSettings = LockSettings.getInstance();
    lockSettings.load(this);
    if (lockSettings.hasPassword() && !lockSettings.lockEnabled) {
      lockSettings.setLockEnabled(this, true);
    }
    DownloadManager.getInstance();
    Context applicationContext = this.getApplicationContext();
    // All downloads are cancelled on every destroy that is not a configuration change, even while
    // running is still true.
    DownloadManager.cancelAll(applicationContext);
    ShelfState shelfState = new ShelfState(0);
    // Example: extension 0 clears the first-user flag and sets 1; 1 is kept as is; 2 or any other
    // value finishes the first-user state.
    int extension = shelfState.firstUserExtension;
    // Extension 0 clears the first-user flag and moves to 1; 1 is kept as is; any other value
    // finishes the first-user state.
    if (extension != 0) {
      if (extension != 1) {
        shelfState.finishFirstUser();
      }
    } else {
      shelfState.clearFirstUser();
      shelfState.setFirstUserExtension(1);
    }
    // Services are released only after finish has cleared running; a destroy without finish leaves
    // them bound.
    if (!running) {
      ManagerBase downloadManager = DownloadManager.getInstance();
      Context downloadContext = downloadManager.context;
      if (downloadContext != null) {
        DownloadServiceConnection connection = DownloadManager.serviceConnection;
        // Unbinds only when the manager reports it started; the context and flag are then reset so
        // a later start rebinds.
        if (connection != null && downloadManager.started) {
          downloadContext.unbindService(connection);
        }
      }
      downloadManager.context = null;
      downloadManager.started = false;
      ManagerBase fontManager = FontManager.getInstance();
      Context fontContext = fontManager.context;
      if (fontContext != null) {
        FontServiceConnection connection = FontManager.connection;
        if (fontManager.started) {
          fontContext.unbindService(connection);
        }
      }
      fontManager.context = null;
      fontManager.started = false;
      PreferenceManager2 prefs = PreferenceManager2.getInstance();
      Context prefsContext = prefs.context;
      if (prefsContext != null) {
        PreferenceServiceConnection connection = prefs.serviceConnection;
        if (connection != null && prefs.started) {
          prefsContext.unbindService(connection);
        }
      }
      prefs.started = false;
      // After unbinding, preferences switch to local mode rather than the service.
      prefs.localMode = true;
    }
    MarlinManager.getInstance();
    // If initialization cannot be locked for this activity, MarlinManager is put back to NO_STATE.
    if (!MarlinManager.tryLockInitialize(this)) {
      MarlinManager.getInstance().setState(MarlinState.NO_STATE);
    }
    super.onDestroy();
    MultiActionReceiver currentReceiver = this.receiver;
    if (currentReceiver != null) {
      this.unregisterReceiver(currentReceiver);
      // Clearing the field stops a repeated destroy from unregistering the same receiver twice.
      this.receiver = null;
    }
  }

  @Override
  public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    // Layout values are recomputed on every multi-window change.
    DeviceUtil.refreshLayout(this);
  }

  @Override
  public final void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // Replaces the stored intent, so the next launch pass reads the new action, data and extras.
    this.setIntent(newIntent);
  }

  @Override
  public final void onPause() {
    super.onPause();
    Handler handler = this.pendingHandler;
    // With savedState 1 the pending task and handler are kept across the pause.
    if (handler != null && savedState != 1) {
      handler.removeCallbacks(this.pendingTask);
      this.pendingHandler = null;
    }
  }

  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.firstLaunch = savedInstanceState.getBoolean("first");
    // Restores into the static field, so the value is shared with any other instance.
    savedState = savedInstanceState.getInt("state");
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Only an instance rebuilt from this class's saved state posts DelayedAction mode 1.
    if (this.recreated) {
      new Handler().post(new DelayedAction(this, 1));
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("first", this.firstLaunch);
    outState.putInt("state", savedState);
    // Marks the bundle so onCreate can set recreated from it.
    outState.putBoolean("isSaveInstance", true);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Permissions are checked on every focus change, so one revoked while away finishes the
    // screen.
    if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.check(this, PermissionChecker.requiredPermissions())) {
      this.finish();
      return;
    }
    if (hasFocus) {
      // Each focus gain posts DelayedAction mode 2, whether or not launch logic runs.
      new Handler().post(new DelayedAction(this, 2));
    }
    if (launchflag) {
      // The screen name is "home" for a correct account; otherwise "login" if guidance completion
      // is stored and loads as true, and "first_login" if not.
      if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
        AnalyticsTracker.getInstance().setCurrentScreen(this, "home", "MainProcessActivity");
      } else {
        FirstGuidanceState.getInstance();
        Object guidanceComplete;
        try {
          guidanceComplete = PreferenceManager2.getInstance()
              .getAll2(PreferenceKey.FIRST_GUIDANCE_PREFERNCE).get("first_guidance_complete");
        } catch (Exception e) {
          // A failed preference read counts as completion not stored, which leads to
          // "first_login".
          guidanceComplete = null;
        }
        if (guidanceComplete != null && FirstGuidanceState.getInstance().loadGuidanceComplete()) {
          AnalyticsTracker.getInstance().setCurrentScreen(this, "login", "MainProcessActivity");
        } else {
          AnalyticsTracker.getInstance().setCurrentScreen(this, "first_login", "MainProcessActivity");
        }
      }
      AnalyticsTracker.getInstance().logEvent("open");
      Intent intent = this.getIntent();
      // Only a VIEW intent sets schemaUri; other actions keep any value from onActivityResult.
      if ("android.intent.action.VIEW".equals(intent.getAction())) {
        this.schemaUri = intent.getData();
      }
      this.webPageUrl = intent.getStringExtra("Extra_WebPageView_Url");
      if ((this.startPushFlag = intent.getIntExtra("extra_start_push_app", 0)) != 0) {
        this.titleid = intent.getStringExtra("extra_Title_Id");
        this.volumeNo = intent.getStringExtra("extra_vol_no");
        this.shelfId = intent.getIntExtra("extra_shelf_Id", -1);
      }
      this.softwareCode = 0;
      try {
        this.softwareCode = CommonEnvironment.getEnvironmentModel().getSoftwareCode();
      } catch (ApiException e) {
        Logger2.logException(e);
      } catch (ServerException e) {
        Logger2.logException(e);
      }
      this.nowver = DbUpgradeState.getCurrentVersion();
      PreferenceManager2 prefs = PreferenceManager2.getInstance();
      PreferenceKey shelfKey = PreferenceKey.SHELF_PREFERNCE;
      boolean firstRun = true;
      prefs.getInt2("boot", 1, shelfKey);
      PreferenceEditor.loadBoolean("confirmed_sync", false, shelfKey).getBoolean2("webview_permission", false, shelfKey);
      PreferenceManager2.getInstance().getString2("prefix_baseUrl", "", shelfKey);
      PreferenceManager2.getInstance().getBoolean2("first_Install_State", false, shelfKey);
      PreferenceEditor.loadBoolean("first_user", true, shelfKey).getInt2("first_user_extension", 0, shelfKey);
      PreferenceEditor.loadBoolean("login_user", false, shelfKey).getInt2("login_user_ext", 0, shelfKey);
      PreferenceManager2.getInstance().getString2("login_user_action", "", shelfKey);
      PreferenceManager2.getInstance().getString2("login_user_label", "", shelfKey);
      PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, shelfKey);
      int currentCode = this.softwareCode;
      int previousCode = this.nowver;
      // Example: code 120 with stored 110 takes the update branch; stored 0 takes the
      // fresh-install branch; equal codes skip both and mark this as not a first run.
      if (currentCode != previousCode) {
        boolean firstInstall;
        if (previousCode != 0) {
          // Updated from an older version
          PreferenceManager2.getInstance().putInt("boot", 2, shelfKey);
          PreferenceManager2.getInstance().commitPreferences(shelfKey);
          String subKey = this.getString(2131821533);
          PreferenceKey viewerSubKey = PreferenceKey.VIEWER_SUB_PREFERNCE;
          PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), subKey, true, viewerSubKey, viewerSubKey);
          String settingKey = this.getString(2131820700);
          boolean stored = false;
          try {
            // A failed read counts as not stored, so the viewer flag is rewritten from the device
            // default.
            stored = PreferenceManager2.getInstance().getAll2(PreferenceKey.VIEWER_PREFERENCE).get(settingKey) != null;
          } catch (Exception e) {
          }
          if (!stored) {
            boolean viewerFlag = ViewerSettings.INSTANCE.enabled = DeviceUtil.isViewerEnabledByDefault();
            String flagKey = this.getString(2131820700);
            PreferenceKey viewerKey = PreferenceKey.VIEWER_PREFERENCE;
            PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), flagKey, viewerFlag, viewerKey, viewerKey);
          }
          // 4 = Context.MODE_MULTI_PROCESS
          this.getApplicationContext().getSharedPreferences("viewerPreference", 4).edit().commit();
          FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
          // Guidance left at state 1003 is completed during upgrade.
          if (guidanceState.loadGuidanceState(GuidanceKind.GUIDANCE) == 1003) {
            guidanceState.completeFirstGuidance();
          }
          firstInstall = false;
        } else {
          // Fresh install
          PreferenceManager2.getInstance().putInt("boot", 2, shelfKey);
          PreferenceManager2.getInstance().commitPreferences(shelfKey);
          FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
          // A fresh install resets guidance to state 0, not complete, with the tutorial set to
          // show after login.
          guidanceState.guidanceState = 0;
          guidanceState.guidanceComplete = false;
          PreferenceManager2 guidancePrefs = PreferenceManager2.getInstance();
          int state = guidanceState.guidanceState;
          PreferenceKey guidanceKey = PreferenceKey.FIRST_GUIDANCE_PREFERNCE;
          guidancePrefs.putInt("first_guidance_state", state, guidanceKey);
          PreferenceManager2.getInstance().putBoolean("first_guidance_complete", guidanceState.guidanceComplete, guidanceKey);
          PreferenceManager2.getInstance().putBoolean("tutorial_show_after_login", true, guidanceKey);
          PreferenceManager2.getInstance().commitPreferences(guidanceKey);
          ViewerSettings viewerSettings = ViewerSettings.INSTANCE;
          String subKey = this.getString(2131821533);
          PreferenceKey viewerSubKey = PreferenceKey.VIEWER_SUB_PREFERNCE;
          PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), subKey, true, viewerSubKey, viewerSubKey);
          viewerSettings.setStartPosition(this, PageEdgeState.FIRST_PAGE);
          String offKey = this.getString(2131821251);
          PreferenceManager2.getInstance().putBoolean(offKey, false, viewerSubKey);
          PreferenceManager2.getInstance().commitPreferences(viewerSubKey);
          boolean viewerFlag = viewerSettings.enabled = DeviceUtil.isViewerEnabledByDefault();
          String flagKey = this.getString(2131820700);
          PreferenceKey viewerKey = PreferenceKey.VIEWER_PREFERENCE;
          PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), flagKey, viewerFlag, viewerKey, viewerKey);
          // 4 = Context.MODE_MULTI_PROCESS
          this.getApplicationContext().getSharedPreferences("viewerPreference", 4).edit().commit();
          // the push switch's key, which PushControl.startPush sets later from the same name
          PushControl.appName = this.getString(jp.telbevo.reader.R.string.app_name);
          // The push preference starts from whether the system allows this app's notifications.
          PushControl.savePushPreference(new BSShelfDetailConfigNotifications(this).isNotificationsEnabled());
          PushControl.savePushInit(true);
          PreferenceManager2.getInstance().putBoolean("developer_options_setup_off", true, shelfKey);
          PreferenceManager2.getInstance().commitPreferences(shelfKey);
          Bundle bundle = new Bundle();
          bundle.putString("config", "OFF");
          AnalyticsTracker.getInstance().logEvent("view_fullscreen_off", bundle);
          firstInstall = true;
        }
        PreferenceKey installKey = PreferenceKey.SHELF_PREFERNCE;
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "first_Install_State", firstInstall, installKey, installKey);
        // If init_push still reads false here, the push init state is saved as false, even right
        // after the fresh-install branch saved it as true.
        if (!PreferenceManager2.getInstance().getBoolean2("init_push", false, installKey)) {
          PushControl.savePushInit(false);
        }
      } else {
        FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
        if (guidanceState.loadGuidanceState(GuidanceKind.GUIDANCE) == 1003) {
          guidanceState.completeFirstGuidance();
        }
        firstRun = false;
      }
      this.firstLaunch = firstRun;
      if (firstRun) {
        // A first run with no configured server and an empty server URL asks for the server
        // password, except on the mock flavor, which goes straight to checkSoftware.
        if (!ServerConfig.getInstance().configured && ServerConfig.getInstance().serverUrl.length() <= 0) {
          if (BuildFlavor.of("prod") == BuildFlavor.MOCK) {
            this.checkSoftware();
          } else {
            this.showPasswordDialog();
          }
        } else {
          this.checkSoftware();
        }
      } else {
        FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
        if (guidanceState.loadGuidanceState(GuidanceKind.GUIDANCE) == 1003) {
          guidanceState.completeFirstGuidance();
        }
        this.checkSoftware();
      }
      ContextHolder holder = new ContextHolder(this);
      PushNotificationConfigSender sender = new PushNotificationConfigSender(holder, null);
      // The push configuration is sent in a coroutine on the holder's scope, so this method does
      // not wait for it.
      BuildersKt.launch(holder.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, sender);
      // Clearing the flag stops later focus changes from repeating the version handling and push
      // send.
      launchflag = false;
    }
  }

  public final void storeUpdateInfo(NotificationModel updateModel) {
    Logger2.trackDialogShown();
    UpdateInfo info = UpdateInfo.INSTANCE;
    info.load();
    Date date = new Date();
    // Stamping today's date makes needsUpdate return false for the rest of the day unless the
    // update level is "0".
    info.versionCheckDate = new SimpleDateFormat("yyyyMMdd").format(date);
    info.updateExists = !updateModel.getLatestcVersion().equals("0");
    info.updateVersion = updateModel.getLatestcVersion();
    // A non-numeric update level throws NumberFormatException here, before anything is saved.
    info.updateLevel = Integer.valueOf(updateModel.getUpdateLevel());
    info.updateNote = updateModel.getReleaseNotes();
    info.updateUrl = updateModel.getmDownloadUrl();
    this.getApplicationContext();
    info.save();
  }

  public final void login() {
    String userId = this.account.getUserId();
    try {
      BookApi.getInstance();
      // The auth key is saved from whatever user id is stored; a StoreException is reported as a
      // cancel and the screen continues.
      BookApi.saveAuthKey(userId);
    } catch (StoreException e) {
      e.toString();
      Logger2.reportCancel();
    }
  }

  public final void showPasswordDialog() {
    ContextThemeWrapper themedContext = new ContextThemeWrapper(this, 2131886616);
    (this.pwdEdit = new EditText(themedContext)).setInputType(17);
    (this.pwdDialog = new EditTextDialog(this, this.pwdEdit, 2131820877, new ServerUrlClickListener(this, 3),
        new ServerUrlClickListener(this, 4), false)).setPositiveEnabled(false);
    this.pwdEdit.addTextChangedListener(new SearchTextWatcher(this, 3));
  }

  public final void showPasswordPrompt(boolean firstAttempt) {
    (this.pwdEdit = new EditText(this)).setTransformationMethod(PasswordTransformationMethod.getInstance());
    this.pwdEdit.setInputType(129);
    String message;
    int titleId;
    // The first attempt and retries differ only in title and message.
    if (firstAttempt) {
      message = this.getString(2131820707);
      titleId = 2131820665;
    } else {
      message = this.getString(2131820708);
      titleId = 2131820782;
    }
    EditText edit = this.pwdEdit;
    LoginDialogClickListener positiveListener = new LoginDialogClickListener(this, 1);
    LoginDialogClickListener negativeListener = new LoginDialogClickListener(this, 0);
    ProgressDialogCancelListener cancelListener = new ProgressDialogCancelListener(this, 1);
    EditTextDialog passwordDialog = new EditTextDialog();
    passwordDialog.dialog = null;
    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
    builder.setTitle(titleId);
    builder.setMessage(message);
    builder.setView(edit);
    builder.setPositiveButton(2131820625, positiveListener);
    builder.setNegativeButton(2131820626, negativeListener);
    // Touching outside does not close the dialog, but back cancels it through
    // ProgressDialogCancelListener mode 1.
    builder.setOnCancelListener(cancelListener);
    AlertDialog dialog = builder.create();
    passwordDialog.dialog = dialog;
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    // Wrapping the shown dialog in EditTextDialog lets pwdDialog control its positive button like
    // the one from showPasswordDialog.
    this.pwdDialog = passwordDialog;
    // Starts disabled; the SearchTextWatcher added next is attached to the field.
    passwordDialog.setPositiveEnabled(false);
    this.pwdEdit.addTextChangedListener(new SearchTextWatcher(this, 3));
  }

  public final void clearMemberFlag() {
    (this.account = AccountInfo.INSTANCE).load();
    String userId = this.account.getUserId();
    // Only an empty user id resets the analytics user id and sets is_member to "0"; a non-empty id
    // leaves analytics unchanged.
    if ("".equals(userId)) {
      AnalyticsTracker.getInstance().setUserId(userId);
      AnalyticsTracker.getInstance().setUserProperty("is_member", String.valueOf(0));
    }
  }

  public final void runTableUpdate() {
    ReaderModel model = new ReaderModel();
    model.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
    // Runs the store load with argument 0; ActivationCallback receives the result for this
    // activity.
    new StoreLoadTask(model, new ActivationCallback(this)).execute(new Integer[]{Integer.valueOf(0)});
  }

  public final void scheduleStartup() {
    // Posts DelayedAction mode 0 at most once per instance, and only while the domain list reports
    // an update is needed.
    if (this.checkHandler == null && DomainListManager.getInstance().isUpdateNeeded()) {
      (this.checkHandler = new Handler()).post(new DelayedAction(this, 0));
    }
  }

  public final void initServices() {
    // Each manager starts with the application context rather than the activity, so it does not
    // hold this activity; onDestroy unbinds the download, font and preference ones.
    BookDatabase.getInstance().start(this.getApplicationContext());
    BookApi.getInstance().start(this.getApplicationContext());
    DownloadManager.getInstance().start(this.getApplicationContext());
    ReaderDatabase.getInstance().start(this.getApplicationContext());
    FontManager.getInstance().start(this.getApplicationContext());
    PreferenceManager2.getInstance().start(this.getApplicationContext());
    DomainListManager.getInstance().start(this.getApplicationContext());
    ToastManager.getInstance().start(this.getApplicationContext());
    ReviewManager.getInstance().start(this.getApplicationContext());
  }
}
