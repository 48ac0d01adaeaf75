/*
 * Background thread with two jobs chosen by mode. Mode 0 takes a StartupActivity and exchanges its
 * one-time token for a user id and auth key through the login API. On success it registers the
 * account, resets local data when the user changed, updates analytics and settings, and opens the
 * shelf. On failure it posts an error runnable to the activity's idleHandler and clears
 * callbackUrl. Any other mode takes a BookmarkDialogHelper and sends its stored return code.
 */
package app.startup;

import app.storage.BookDatabase;
import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import app.bookmark.BookmarkDialogHelper;
import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.display.ServerConfig;
import app.guidance.GuidanceManager;
import app.helper.PreferenceEditor;
import app.prefs.AccountInfo;
import app.prefs.DownloadSettings;
import app.prefs.ShelfState;
import app.prefs.ShelfStorage;
import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.ManagerBase;
import app.storage.MarlinManager;
import app.storage.ReaderModel;
import app.storage.BookApi;
import app.tasks.CopySampleShelfRunnable;

import java.net.URL;
import java.util.HashMap;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.util.web.WebViewUtil;

public final class LoginWorker extends Thread {
    public final int mode;
    /**
     * Holds a StartupActivity for mode 0 and a BookmarkDialogHelper for any other mode; a mismatch
     * makes the cast in run throw.
     */
    public final Object target;
    public LoginWorker(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // exchange the one-time token for the user id and auth key
                Logger2.trace();
                // Filled with user_id and auth_key only when the exchange succeeds.
                HashMap hashMap = new HashMap<>();
                StartupActivity active = (StartupActivity) target;
                BookApi.getInstance();
                ReaderModel readerModel = BookApi.getSession();
                BookApi.getInstance();
                String extraDetail = active.extraDetail;
                ApiHttpClient apiHttpClient = new ApiHttpClient();
                String trim = ManagerBase.resources.getString("loginURL").trim();
                GeneralResponseModel generalresponsemodel = new GeneralResponseModel();
                int result;
                try {
                    EnvironmentModel environmentmodel = CommonEnvironment.getEnvironmentModel();
                    URL authUrl = ApiHttpClient.buildApiUrl(trim);
                    apiHttpClient.putCredentials(readerModel);
                    apiHttpClient.putDeviceInfo(environmentmodel);
                    apiHttpClient.putParam("one_time_token", extraDetail);
                    HashMap httpResult = apiHttpClient.fetchJsonInBackground(authUrl);
                    if (httpResult != null) {
                        // Success needs result_cd to be "0" and a non-empty result map. The code
                        // is compared through toString, so a numeric 0 matches too; any other code
                        // is copied into the response model by applyResultCodes.
                        if (httpResult.get("result_cd") != null
                                && "0".equals(httpResult.get("result_cd").toString())) {
                            if (httpResult.get("result") != null && !"".equals(httpResult.get("result"))) {
                                HashMap tokenMap = (HashMap) httpResult.get("result");
                                // A missing user_id or auth_key throws here and, like any
                                // exception in this block, is reported as CONNECTION_ERROR.
                                hashMap.put("user_id", tokenMap.get("user_id").toString());
                                hashMap.put("auth_key", tokenMap.get("auth_key").toString());
                                result = 1;
                            } else {
                                // Each failure branch marks the session model ready and stores an
                                // error response, so the result-0 handling below has a code and
                                // message to pass on.
                                readerModel.ready = true;
                                generalresponsemodel.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                                readerModel.response = generalresponsemodel;
                                result = 0;
                            }
                        } else {
                            ApiHttpClient.applyResultCodes(generalresponsemodel, httpResult);
                            readerModel.ready = true;
                            readerModel.response = generalresponsemodel;
                            result = 0;
                        }
                    } else {
                        readerModel.ready = true;
                        generalresponsemodel.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                        readerModel.response = generalresponsemodel;
                        result = 0;
                    }
                } catch (Exception exception) {
                    readerModel.ready = true;
                    generalresponsemodel.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
                    readerModel.response = generalresponsemodel;
                    result = 0;
                }
                if (result == 0) {
                    String errorCode = readerModel.response.getErrorCode();
                    String errorMessage = readerModel.response.getErrorMessage();
                    // The runnable goes to idleHandler, so it runs on the thread that created that
                    // handler rather than on this worker; 18 is the mode passed to it.
                    active.idleHandler.post(new CopySampleShelfRunnable(
                            active, errorCode, errorMessage, 18));
                }
                if (result != 0) {
                    AccountInfo account = AccountInfo.INSTANCE;
                    account.load();
                    // The "register" status from the launch URI is captured before the account is
                    // saved and decides the analytics event below.
                    boolean _z2 = "register".equals(active.extraLabel);
                    account.save();
                    String userId = (String) hashMap.get("user_id");
                    String authKey = (String) hashMap.get("auth_key");
                    WebViewUtil wvu = new WebViewUtil();
                    String loginId = wvu.registUserIdkey(userId, authKey);
                    if (loginId != null) {
                        // When registration reports a changed user, a non-empty login id logs
                        // login_others, app data is reset, and another startup pass is scheduled
                        // if no domain check is pending and the list needs an update. A returning
                        // sample user instead has its revision code cleared and the shelf logged
                        // in.
                        if (wvu.isChangeUser()) {
                            if (loginId.length() > 0) {
                                AnalyticsTracker.getInstance().logEvent("login_others");
                            }
                            BookDatabase.getInstance().resetApp();
                            if (active.checkHandler == null
                                    && DomainListManager.getInstance().isUpdateNeeded()) {
                                active.scheduleStartup();
                            }
                        } else if (wvu.isSamplePreviousUser()) {
                            wvu.clearRevisionCode();
                            new ShelfState(0).login();
                        }
                        // Runs for any non-null registration result and resets Marlin against the
                        // previous user id.
                        ShelfStorage.getInstance();
                        ShelfStorage.resetMarlinRegistration();
                        MarlinManager.getInstance().lastCall = LoginSource.MainProcessActivity_performLoginProcess;
                        MarlinManager.getInstance().resetMarlin(active, account.getPreviousUserId());
                    }
                    String userId2 = account.getUserId();
                    ShelfState shelfState = new ShelfState(0);
                    // An empty stored user id clears the analytics user and reports is_member 0;
                    // otherwise a "register" status logs a "login" event whose method is login.
                    if ("".equals(userId2)) {
                        AnalyticsTracker.getInstance().setUserId(userId2);
                        AnalyticsTracker.getInstance().setUserProperty("is_member", String.valueOf(0));
                    } else if (_z2) {
                        Bundle bundle = PreferenceEditor.createBundle("method", "login");
                        AnalyticsTracker.getInstance().logEvent("login", bundle);
                    }
                    // First-run state is marked finished, notices are enabled and sync is marked
                    // confirmed, all on this worker thread, before the shelf opens.
                    shelfState.finishFirstUser();
                    DownloadSettings ds = DownloadSettings.instance;
                    ds.load(active);
                    ds.setNoticeEnabled(active, true);
                    shelfState.setConfirmedSync(true);
                    GuidanceManager.getInstance();
                    GuidanceManager.checkGuidanceVersion();
                    active.readyShelf();
                } else {
                    // On failure the callback URL is emptied, so an empty value is what gets
                    // forwarded later.
                    active.callbackUrl = "";
                }
                Logger2.trace();
                break;
            }
            default: {
                BookmarkDialogHelper helper = (BookmarkDialogHelper) target;
                BookmarkDialogHelper.sendResult(helper, helper.returnCode);
                break;
            }
        }
    }
}
