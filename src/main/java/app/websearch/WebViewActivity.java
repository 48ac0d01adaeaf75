/*
 * Hosts a WebView for login and activation pages and reports back to the calling activity through
 * an activity result. onCreate finishes early unless every required permission is granted.
 * Otherwise it registers a broadcast receiver and picks the URL from the intent; an activation URL
 * also wipes the stored account, social-share and Marlin state. setUpWebIfHandler then wires the
 * page listeners and loads that URL. onResume clears history according to modeFlag and
 * activateFlag, and handleBack either steps back in WebView history or ends through
 * finishWithResult; url and both flags survive recreation through the instance-state bundle.
 */
package app.websearch;

import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.MarlinManager;
import app.storage.UserAgentType;

import app.callbacks.ActivityRegistrationCallback;

import app.dialog.CommonDialog;
import app.dialog.MultiActionReceiver;

import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.ServerConfig;

import app.guidance.GuidanceManager;

import app.prefs.AccountInfo;
import app.prefs.ShelfState;
import app.prefs.ShelfStorage;
import app.prefs.SocialShareState;

import app.webview.WebViewCallback;

import app.webpage.ShelfKind;

import app.broadcast.LocalBroadcastRegistrar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;
import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewSettings;
import jp.telbevo.reader.util.web.WebViewUtil;

public abstract class WebViewActivity extends app.base.ActivityContext implements WebViewCallback {

    /**
     * Loaded once when the class initializes, and shared by every instance; getString throws
     * MissingResourceException for an absent key.
     */
    public static final ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    /**
     * handleBack compares the WebView's current URL with this value so that back is never taken
     * from the error page.
     */
    public static final String errorPageUrl = resourceBundle.getString("baseLocalURL").trim() + resourceBundle.getString("errorFile").trim();

    public WebView webView;
    public WebViewSettings webViewSettings;
    public WebIfHandler webIfHandler;
    public WebViewUtil webViewUtil;

    /**
     * The page loaded by setUpWebIfHandler and checked by handleBack; when it is null and the
     * account is incorrect, finishWithResult restarts the shelf.
     */
    public String url;
    /**
     * When false, onResume clears history and handleBack finishes with RESULT_OK; when true,
     * handleBack finishes with result code 1 instead.
     */
    public boolean modeFlag;
    /**
     * Set when the intent carried an activation URL; the next onResume clears history and resets
     * this flag and modeFlag.
     */
    public boolean activateFlag;
    public boolean pushLoginSkip;
    /**
     * One-shot flag that appendAccountChangeAction consumes and clears.
     */
    public boolean accountChangePending;

    public MultiActionReceiver receiver;
    public Handler handler;

    public CommonDialog dialog;
    public CheckBox checkBox;
    public String message;
    public EditText userIdInput;
    public EditText passwordInput;
    public AlertDialog alertDialog;
    /**
     * While set, handleBack ignores the back request entirely.
     */
    public boolean suspended;
    public String lastUrl;
    public boolean logoutInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Anything short of all permissions ends the activity here, and the return skips all
            // later setup.
            if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.getRequiredPermissions())) {
                finish();
                return;
            }

            CommonEnvironment.initialize(this);

            webViewUtil = new WebViewUtil();

            Logger2.trace();

            setContentView(R.layout.activity_web_view);

            webView = (WebView) findViewById(R.id.webView);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            // onDestroy unregisters this receiver.
            receiver = new MultiActionReceiver(this, 2);
            final String[] actions = {this.getPackageName() + "StartUpLocalPushStartViewer",
                    Intent.ACTION_SCREEN_OFF,
                    TelephonyManager.ACTION_PHONE_STATE_CHANGED,
                    Intent.ACTION_SCREEN_ON};
            new LocalBroadcastRegistrar(this, receiver).register(false, actions);

            String url;

            Intent intent = getIntent();
            String activateUrl = intent.getStringExtra("Extra_Activation_Url");

            // Stored statically with a default of false; on relogin the cookies are dropped so the
            // earlier session does not carry over, and onDestroy resets the flag.
            WebViewSettings.setIsRelogin(intent.getBooleanExtra("Extra_Login_Relogin", false));
            if (WebViewSettings.isRelogin()) {
                WebViewUtil.cleanCookies();
            }

            if (activateUrl != null) {
                activateFlag = true;
                url = activateUrl;
                DeviceUtil.prepare(this);
                AccountInfo accountInfo = AccountInfo.INSTANCE;
                // Read before the fields below are blanked, so that resetMarlin still receives the
                // previous user id.
                String userId = accountInfo.getUserId();
                accountInfo.userId = "";
                accountInfo.userIdKey = "";
                accountInfo.newUser = true;
                accountInfo.save();

                ShelfStorage.getInstance().resetMarlinRegistration();

                SocialShareState socialShareState = SocialShareState.getInstance();
                socialShareState.nextChallenge = 0;
                socialShareState.socialShareOn = false;
                socialShareState.save();

                if (new WebViewUtil().isSamplePreviousUser()) {
                    new ShelfState(0).login();
                }

                MarlinManager.getInstance().lastCall = LoginSource.LoginWebViewActivity_OnCreate;
                MarlinManager.getInstance().resetMarlin(this, userId);
            } else {
                url = intent.getStringExtra("Extra_Login_Url");
            }

            this.url = url.toString();

            // startDelayedTask assigns handler, so the domain-list task is posted at most once per
            // instance even though onResume repeats this check.
            if (handler == null) {
                if (DomainListManager.getInstance().isUpdateNeeded()) {
                    startDelayedTask();
                }
            }

            // Must follow the assignment to this.url, because it loads that URL.
            setUpWebIfHandler();

        } catch (SecurityException e) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.trace();
        // Reloads the stored account so that later checks use the saved values.
        AccountInfo.INSTANCE.load();

        if (handler == null) {
            if (DomainListManager.getInstance().isUpdateNeeded()) {
                startDelayedTask();
            }
        }

        // With modeFlag false and activateFlag true, history is cleared twice, which has the same
        // effect as clearing it once.
        if (!modeFlag) {
            clearWebHistory();
        }

        if (activateFlag) {
            clearWebHistory();
            modeFlag = false;
            activateFlag = false;
        }

        // Posted to run after onResume returns, and only when MainProcessComposeActivity is not
        // alive.
        if (!ShelfUtil.isAliveActivity(this, MainProcessComposeActivity.class.getName())) {
            new Handler().post(new DeferredWebAction(this, 0));
        }
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            GuidanceManager.getInstance().pending = false;

            // Settings are finished before the WebView is destroyed; clearing both clients first
            // stops page callbacks from reaching this activity during teardown.
            if (webViewSettings != null) {
                webViewSettings.finish();
                webViewSettings = null;
            }
            if (webView != null) {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (SecurityException e) {
        } finally {
            // Runs even if teardown throws, so a relogin flag never outlives this activity.
            if (WebViewSettings.isRelogin()) {
                WebViewSettings.setIsRelogin(false);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again here, so the new intent is only kept for later getIntent
        // calls.
        this.setIntent(intent);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.trace();

        // Keys match onSaveInstanceState; a missing boolean reads as false.
        url = savedInstanceState.getString("url");
        modeFlag = savedInstanceState.getBoolean("mode");
        activateFlag = savedInstanceState.getBoolean("activate");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.trace();

        outState.putString("url", url);
        outState.putBoolean("mode", modeFlag);
        outState.putBoolean("activate", activateFlag);
    }

    /**
     * Sets the user agent for the history entry moveStep away before navigating there; for
     * example, with the current index at 3 and moveStep -1 it reads entry 2. The caller must first
     * confirm that the step exists, as handleBack does with canGoBackOrForward. Any type other
     * than the two listed leaves the agent unchanged.
     */
    public final void applyUserAgent(int moveStep) {
        WebBackForwardList hist = this.webView.copyBackForwardList();
        String url = hist.getItemAtIndex(hist.getCurrentIndex() + moveStep).getUrl();
        UserAgentType uaType = DomainListManager.getInstance().getUserAgentType(url);
        switch (uaType) {
            case DEFAULT_UA:
                webViewUtil.setDefaultUserAgent(this.webView);
                break;
            case CUSTOM_UA:
                webViewUtil.setUserAgent(this.webView);
                break;
            default:
                break;
        }
        return;
    }

    public final void handleBack() {
        Logger2.trace();
        if (suspended) {
            return;
        }

        final ResourceBundle dt = resourceBundle;
        // Regex prefix: with domain "host.test" and logout page "out", the pattern below matches
        // any URL that contains "host.test/out".
        final String pageURL = ".*" + ServerConfig.getInstance().getDomain().trim() + "/";
        final String logoutReturnPage = dt.getString("logoutCompleteURL").trim();
        final String leaveReturnPage = dt.getString("quitMemberCompleteURL").trim();

        // A null current URL counts as not being the error page, so back stays allowed.
        if (this.webView.canGoBackOrForward(-1) && (this.webView.getUrl() == null || !(this.webView.getUrl().equals(errorPageUrl)))) {
            if (null != this.url) {
                // On the logout-complete or quit-member-complete page, back leaves the activity
                // instead of returning to the earlier page.
                if (!this.url.matches(pageURL + logoutReturnPage + ".*") && !this.url.matches(pageURL + leaveReturnPage + ".*")) {
                    applyUserAgent(-1);
                    webView.goBackOrForward(-1);
                    return;
                }
            }
        }

        if (!this.modeFlag) {
            this.finishWithResult(null, false);
        } else {
            this.finishWithResult(null, true);

        }
        return;

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.trace();
    }


    /**
     * Marks the result intent as an account change at most once per pending flag.
     */
    public final void appendAccountChangeAction(Intent intent) {
        if (accountChangePending) {
            intent.setAction(this.getPackageName() + BSFragmentActivity.ACTION_ACOUNTCHANGE);
            accountChangePending = false;
        }
    }

    public final void finishWithResult(String exceptionCode, boolean retry) {

        AccountInfo accountInfo = AccountInfo.INSTANCE;
        // The shelf is restarted, but the result is still set and the activity still finishes.
        if (null == this.url && !accountInfo.isCorrectAccount()) {
            ShelfUtil.restartShelf(this);
        }

        Intent intent = new Intent();
        // Placeholder extras: no shelf to return to, with empty content id and schema.
        intent.putExtra("Shelf_to_goBack", ShelfKind.NONE);
        intent.putExtra("Shelf_contents_Id", "");
        intent.putExtra("SchemaURL", "");
        appendAccountChangeAction(intent);
        intent.putExtra("Extra_push_login_skip", pushLoginSkip);
        // Exception details go only with a non-null code, always tagged with place 1.
        if (exceptionCode != null) {
            intent.putExtra("WebViewExceptionCode", exceptionCode);
            intent.putExtra("WebViewPlace", 1);
        }

        if (retry) {
            // Result code 1 equals Activity.RESULT_FIRST_USER, distinct from RESULT_OK (-1), so
            // the caller can tell the two outcomes apart.
            this.setResult(1, intent);
        } else {
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    public final void startDelayedTask() {
        Logger2.trace();
        // Assigning handler here is what keeps onCreate and onResume from scheduling the task
        // again.
        handler = new Handler();

        handler.post(new DeferredWebAction(this, 1));
    }

    public final void clearWebHistory() {
        webView.clearHistory();
    }

    /**
     * WebIfHandlerの生成と登録
     */
    public final void setUpWebIfHandler() {
        webIfHandler = new WebIfHandler();
        // The settings object takes the handler before any listener is attached, and the load
        // below comes last, so every listener is in place before page events arrive.
        webViewSettings = new WebViewSettings(webView, webIfHandler, new ActivityRegistrationCallback(this, 27), this, this);

        webIfHandler.setOnSetUserIDListener(new UserIdListener(this));
        webIfHandler.setOnNotifyRegisterPageListener(new RegisterPageListener(this));
        webIfHandler.setOnReceivedSchemaListener(new SchemaListener(this));
        webIfHandler.setOnReceivedPageStartedListener(new PageStartedListener(this));
        webIfHandler.setOnReceivedPageFinishedListener(new PageFinishedListener(this));
        webIfHandler.setOnReceivedPageFailureListener(new PageFailureListener(this));
        webIfHandler.setOnReceivedOpenBrwserListener(new OpenBrowserListener(this));
        webIfHandler.setOnBasicAuthenticationListener(new BasicAuthListener(this));
        webIfHandler.setOnOfflineRefreshListener(new OfflineRefreshListener(this));
        webIfHandler.setOnRenderProcessGoneListener(new RenderProcessGoneListener(this));
        webIfHandler.setOnAuthenticationErrDelListener(new AuthenticationErrorListener(this));
        webIfHandler.setOnExceptionListener(new ExceptionListener(this));

        Logger2.traceLoad();
        WebViewUtil viewer = webViewUtil;
        WebView webView = this.webView;
        String str = url;
        viewer.wrapLoadUrl(webView, str);
    }

    public static void showMessageDialog(final WebViewActivity activity, String message) {

        // Returns without building a second dialog while one is still showing.
        if (activity.dialog != null && activity.dialog.dialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.free_content_alert, (ViewGroup) activity.findViewById(R.id.alart_root));
        // Kept on the activity so that the dialog listeners can read the checkbox state and the
        // message later.
        activity.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        activity.message = message;

        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        dialog_message.setTextColor(Color.BLACK);

        activity.checkBox.setTextColor(Color.BLACK);
        // The two listeners differ only in their index argument.
        activity.dialog = new CommonDialog(activity, view,
                new ExternalLinkDialogListener(activity, 0), new ExternalLinkDialogListener(activity, 1));

    }

    /**
     * A local push that starts the viewer closes this page and hands its result back.
     */
    public final void handleLocalPushStartViewer() {
        // Always uses RESULT_OK with no exception code, whatever modeFlag holds.
        finishWithResult(null, false);
    }

    /** Set while the member page waits to be shown until a user id arrives (RegisterPageListener, UserIdListener). */
    public boolean registerPending;

    /**
     * Shows the member registration page, as the page's register notice asks.
     */
    public final void registerCurrentPage() {
        // Builds the fixed site URL from the https protocol entry and the member-registration
        // path.
        webViewUtil.wrapLoadUrl(webView, WebViewUtil.getBLSiteFixURL(resourceBundle.getString("protocolHttps").trim(), resourceBundle.getString("memberregisterURL").trim()));
    }
}
