/*
 * Reacts when the web page reports the signed-in user, through three callbacks. OnSetUserInfo and
 * the one-argument OnSetUserID follow the same path. They clear the new-user flag, register the
 * id, reset app data on a user change and mark the account change. They also finish a pending page
 * registration, refresh the user agent, reset registration state and, for a non-empty id, close
 * the screen. The two callbacks differ in what they register and in the LoginSource they record.
 * The two-argument OnSetUserID runs the one-argument path and then shows any server message.
 */
package app.websearch;

import app.storage.BookDatabase;
import android.app.AlertDialog;

import app.alert.AlertDialogFactory;

import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.guidance.GuidanceManager;
import app.prefs.AccountInfo;
import app.prefs.FirstGuidanceState;
import app.prefs.ShelfState;
import app.prefs.ShelfStorage;
import app.storage.DomainListManager;
import app.storage.MarlinManager;

import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.R;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class UserIdListener implements WebIfHandler.OnSetUserIDListener {

    public final WebViewActivity activity;

    public UserIdListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnSetUserInfo(String userId, String userKey) {

        AccountInfo accountInfo = AccountInfo.INSTANCE;

        accountInfo.load();

        accountInfo.newUser = false;

        accountInfo.save();

        String userIdPtr = activity.webViewUtil.registUserIdkey(userId, userKey);
        
        // A null userId skips everything below; by then only the newUser flag has been saved.
        if (userId != null) {

            // On a different user, all local app data is reset and a domain-list refresh may
            // start; otherwise a previous sample user only has its revision code cleared.
            if (activity.webViewUtil.isChangeUser()) {

                if (userId.length() > 0) {

                	AnalyticsTracker.getInstance().logEvent("login_others");
                }

                BookDatabase.getInstance().resetApp();

                // A delayed task starts only while handler is null; DeferredWebAction sets handler
                // back to null after its refresh.
                if (activity.handler == null) {

                    DomainListManager domainListManager = DomainListManager.getInstance();

                    if (domainListManager.isUpdateNeeded())
                    	activity.startDelayedTask();
                }
            } 
            else if (activity.webViewUtil.isSamplePreviousUser()) {

            	activity.webViewUtil.clearRevisionCode();
            }

            activity.accountChangePending = true;

            // Uses the registered value, not the argument: registration waits unless
            // registUserIdkey returned a non-empty string.
            if (activity.registerPending && !userIdPtr.equals("")) {

            	activity.registerCurrentPage();

            	activity.registerPending = false;
            }

            if (activity.webView != null) {

            	activity.webViewUtil.setUserAgent(activity.webView);
            }

            ShelfStorage storage = ShelfStorage.getInstance();
            storage.getClass();

            ShelfStorage.resetMarlinRegistration();

            MarlinManager.getInstance().lastCall = LoginSource.LoginWebViewActivity_OnSetUserInfo;

            MarlinManager.getInstance().resetMarlin(activity.getApplicationContext(), accountInfo.getPreviousUserId());

            // Checks the argument userId, so an empty id keeps the screen open after all the
            // resets above.
            if (!userId.equals("")) {

                ShelfState shelfState = new ShelfState(0);

                // Ends the first-user state and, for a previous sample user, records a login on
                // the shelf state before the screen closes.
                if (shelfState.isFirstUser())
                    shelfState.finishFirstUser();

                if (activity.webViewUtil.isSamplePreviousUser())
                	shelfState.login();

                FirstGuidanceState.getInstance();

                if (GuidanceManager.getInstance().pending)
                	GuidanceManager.getInstance().pending = false;

                // Login done: the screen closes with RESULT_OK.
                activity.finishWithResult(null, false);
            }
        }
    }
    
    @Override
    public final void OnSetUserID(String loginId) {

        AccountInfo accountInfo = AccountInfo.INSTANCE;

        accountInfo.load();
        accountInfo.newUser = false;
        accountInfo.save();

        // registUserId returns the value checked below; a null return skips all account handling.
        String userId = activity.webViewUtil.registUserId(loginId);

        if (userId != null) {

            if (activity.webViewUtil.isChangeUser()) {

                // Here the length check is on the registered value, while the closing check
                // further down uses loginId.
                if (userId.length() > 0) {

                    AnalyticsTracker.getInstance().logEvent("login_others");
                }

                BookDatabase.getInstance().resetApp();

                if (activity.handler == null) {

                    DomainListManager domainListManager = DomainListManager.getInstance();

                    if (domainListManager.isUpdateNeeded())
                    	activity.startDelayedTask();
                }
            } 
            else 
            if (activity.webViewUtil.isSamplePreviousUser()) {

            	activity.webViewUtil.clearRevisionCode();
            }

            activity.accountChangePending = true;

            if (activity.registerPending && !userId.equals("")) {

            	activity.registerCurrentPage();

            	activity.registerPending = false;
            }

            if (activity.webView != null) {
            	activity.webViewUtil.setUserAgent(activity.webView);
            }

            ShelfStorage storage = ShelfStorage.getInstance();
            storage.getClass();
            ShelfStorage.resetMarlinRegistration();
            // Records OnSetUserID as the caller, where OnSetUserInfo records OnSetUserInfo.
            MarlinManager.getInstance().lastCall = LoginSource.LoginWebViewActivity_OnSetUserID;
            MarlinManager.getInstance().resetMarlin(activity.getApplicationContext(), accountInfo.getPreviousUserId());

            if (!loginId.equals("")) {

                ShelfState shelfState = new ShelfState(0);

                if (shelfState.isFirstUser()) {
                    shelfState.finishFirstUser();
                }

                if (activity.webViewUtil.isSamplePreviousUser())
                	shelfState.login();

                FirstGuidanceState.getInstance();

                if (GuidanceManager.getInstance().pending)
                	GuidanceManager.getInstance().pending = false;

                activity.finishWithResult(null, false);
            }
        }
    }


    @Override
    public final void OnSetUserID(String userId, String message) {

        // accountChangePending becomes true even when the registered id turns out null.
        activity.accountChangePending = true;
    	OnSetUserID(userId);

        // The message is shown only when it is non-empty; the OK button has no listener and just
        // closes the dialog.
        if (message != null && !message.equals("")) {

            Logger2.log();

            AlertDialog.Builder builder = AlertDialogFactory.newBuilder(activity);

            builder.setTitle(R.string.webview_message);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.alert_ok, null);
            builder.create().show();
        }
    }
}
