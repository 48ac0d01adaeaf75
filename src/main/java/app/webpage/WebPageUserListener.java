/*
 * Reacts to a user ID or user info pushed from the web page: registers it through webViewUtil and,
 * when that yields a new ID, resets app data for a changed user or clears the revision code for a
 * sample previous user, marks the account changed and refreshes the user agent. Every call ends by
 * resetting Marlin registration; OnSetUserInfo may also schedule a domain list refresh and returns
 * to the shelf unless the member-info form is shown.
 */
package app.webpage;

import app.storage.BookDatabase;
import app.storage.MarlinManager;
import app.storage.DomainListManager;
import app.display.DeviceUtil;
import app.display.LoginSource;
import app.display.Logger2;
import app.display.ServerConfig;
import app.prefs.AccountInfo;
import app.prefs.ShelfState;
import app.prefs.ShelfStorage;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;

import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * ユーザーID・ユーザー情報設定時のリスナ。
 */
public final class WebPageUserListener implements WebIfHandler.OnSetUserIDListener {
    public final WebPageBaseActivity activity;

    public WebPageUserListener(WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnSetUserID(final String userId, final String errorMessage) {
        // accountChanged is set before delegating, so it is true even when registration returns
        // null.
        this.activity.accountChanged = true;
        OnSetUserID(userId);

        // A null or empty errorMessage shows no dialog; the single-argument work has already run
        // either way.
        if ((errorMessage != null) && (!errorMessage.equals(""))) {
            Logger2.trace();
            AlertDialog.Builder alertDialogBuilder = AlertDialogFactory.createBuilder(this.activity);
            alertDialogBuilder.setTitle(2131821631);
            alertDialogBuilder.setMessage(errorMessage);
            alertDialogBuilder.setPositiveButton(2131820625, null);
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public final void OnSetUserID(final String userId) {
        AccountInfo accountInfo = AccountInfo.INSTANCE;
        WebPageBaseActivity wp = this.activity;
        String new_id = wp.webViewUtil.registUserId(userId);
        // A null result skips all account handling below, but Marlin is still reset afterwards.
        if (new_id != null) {
            if (wp.webViewUtil.isChangeUser()) {
                // An empty new ID still resets the app but is not logged as a login.
                if (new_id.length() > 0) {
                    AnalyticsTracker.getInstance().logEvent("login_others");
                }
                BookDatabase.getInstance().resetApp();
            } else if (wp.webViewUtil.isSamplePreviousUser()) {
                wp.webViewUtil.clearRevisionCode();
            }
            wp.accountChanged = true;
            wp.webViewUtil.setUserAgent(wp.webView);
            // Checked again after the branch, so a sample previous user is logged into
            // ShelfState(0) even when the changed-user branch ran.
            if (wp.webViewUtil.isSamplePreviousUser()) {
                new ShelfState(0).login();
            }
        }

        ShelfStorage.getInstance().resetMarlinRegistration();
        MarlinManager.getInstance().lastCall = LoginSource.WebPageViewActivity_OnSetUserID;
        // Marlin is reset with the previous user ID from AccountInfo, and lastCall records which
        // listener method made the call.
        MarlinManager.getInstance().resetMarlin(wp.getApplicationContext(), accountInfo.getPreviousUserId());
    }

    @Override
    public final void OnSetUserInfo(final String userId, final String userIdKey) {
        AccountInfo accountInfo = AccountInfo.INSTANCE;
        WebPageBaseActivity wp = this.activity;
        String new_id = wp.webViewUtil.registUserIdkey(userId, userIdKey);
        if (new_id != null) {
            if (wp.webViewUtil.isChangeUser()) {
                if (new_id.length() > 0) {
                    AnalyticsTracker.getInstance().logEvent("login_others");
                }
                BookDatabase.getInstance().resetApp();
                // The refresh is scheduled only while activity.handler is null and
                // DomainListManager reports that an update is needed.
                if (wp.handler == null && DomainListManager.getInstance().isUpdateNeeded()) {
                    wp.scheduleTask();
                }
            } else if (wp.webViewUtil.isSamplePreviousUser()) {
                wp.webViewUtil.clearRevisionCode();
                // Unlike OnSetUserID, this path also sends the viewer-end broadcast.
                wp.sendViewerEndBroadcast();
            }
            wp.accountChanged = true;
            wp.webViewUtil.setUserAgent(wp.webView);
            if (wp.webViewUtil.isSamplePreviousUser()) {
                new ShelfState(0).login();
            }
        }

        ShelfStorage.getInstance().resetMarlinRegistration();
        MarlinManager.getInstance().lastCall = LoginSource.WebPageViewActivity_OnSetUserInfo;
        MarlinManager.getInstance().resetMarlin(wp.getApplicationContext(), accountInfo.getPreviousUserId());

        // Returns to the shelf afterwards unless the page shown (url, set at each page start, a
        // followed link too) is the member-info input form, where the user stays on the page.
        String url = wp.url;
        // A null url skips the return to the shelf; otherwise the match uses contains, so any URL
        // with the trimmed base URL, a slash and the trimmed key value inside it counts as the
        // form.
        if (url != null) {
            String memberInfoInputUrl = ServerConfig.getInstance().getBaseUrl().trim() + "/" + WebPageBaseActivity.resourceBundle.getString("memberinfoinputURL").trim();
            if (!url.contains(memberInfoInputUrl)) {
                WebPageBaseActivity.returnToShelfDirectly(wp);
            }
        }
    }

}
