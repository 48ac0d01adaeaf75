/*
 * Decides at startup whether to log in with a one-time token from the launch URI, skip straight to
 * the shelf, open the login page or ask for a password. onAccountChecked copies the URI's query
 * values into activity fields and then takes one path: a LoginWorker thread when a token is
 * present and the device is online, otherwise a choice driven by the accountskip preference and
 * the stored account's status. accountskip acts as a one-shot flag, set when the check reports 1
 * and cleared on the skip path. onResult either calls activity.launch or shows the update dialog,
 * and falls back to launch if anything throws.
 */
package app.startup;

import android.os.Handler;

import app.analytics.AnalyticsTracker;
import app.dialog.CommonDialog;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.guidance.GuidanceManager;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.DownloadSettings;
import app.prefs.FirstGuidanceState;
import app.prefs.UpdateInfo;
import app.storage.PreferenceManager2;
import app.storage.CommonEnvironment;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;
import app.storage.ResultCallback;

import jp.telbevo.reader.model.NotificationModel;

import java.util.ResourceBundle;

public final class ActivationCallback implements ResultCallback {
    public final StartupActivity activity;
    public ActivationCallback(StartupActivity activity) {
        this.activity = activity;
    }

    /**
     * A result of 999 ends the call with no effect; 1 clears the member flag and stores
     * accountskip as true, so the read of accountskip below returns true and the skip path runs
     * unless a token login starts first.
     */
    public void onAccountChecked(int result) {
        if (result == 999) {
            return;
        }
        StartupActivity activity = this.activity;
        if (result == 1) {
            activity.clearMemberFlag();
            PreferenceManager2 pref = PreferenceManager2.getInstance();
            pref.getBoolean2("accountskip", false,
                    PreferenceKey.SHELF_PREFERNCE);
            PreferenceManager2.getInstance().putBoolean("accountskip", true,
                    PreferenceKey.SHELF_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
            Logger2.trace();
        }
        ResourceBundle rb = StartupActivity.resources;
        String activated = rb.getString("primaryActivation").trim();
        String oneTimeToken = rb.getString("primaryOneTimeToken").trim();
        String url2 = rb.getString("primarySuccesUrl").trim();
        String status = rb.getString("primaryStatus").trim();
        PreferenceManager2 pref = PreferenceManager2.getInstance();
        boolean skip = pref.getBoolean2("accountskip", false,
                PreferenceKey.SHELF_PREFERNCE);
        // The query supplies the token, success URL and status; the bundle only names the
        // parameters. When the token is missing or empty, the activation parameter replaces the
        // callback URL, and a non-empty activation value also forces the skip path.
        if (activity.schemaUri != null) {
            activity.callbackUrl = null;
            activity.extraDetail = activity.schemaUri
                    .getQueryParameter(oneTimeToken);
            activity.callbackUrl = activity.schemaUri
                    .getQueryParameter(url2);
            activity.extraLabel = activity.schemaUri
                    .getQueryParameter(status);
            String token = activity.extraDetail;
            if (token == null || "".equals(token)) {
                String activation = activity.schemaUri
                        .getQueryParameter(activated);
                activity.callbackUrl = activation;
                if (activation != null && !"".equals(activation)) {
                    skip = true;
                }
            }
        }
        String token = activity.extraDetail;
        // A token is used only when online; offline, control falls through to the skip or account
        // checks with extraDetail still set.
        if (token != null && !"".equals(token)
                && DeviceUtil.isOnline(activity.getApplicationContext())) {
            // log in with the one-time token on a worker thread
            CommonEnvironment.activity = activity;
            // A no-argument Handler binds to the calling thread's looper; LoginWorker posts its
            // error runnable here, so the handler is created before the worker starts.
            activity.idleHandler = new Handler();
            activity.scheduleStartup();
            new LoginWorker(activity, 0).start();
            return;
        }
        if (skip) {
            activity.scheduleStartup();
            activity.account = AccountInfo.INSTANCE;
            activity.account.load();
            pref = PreferenceManager2.getInstance();
            pref.putBoolean("accountskip", false,
                    PreferenceKey.SHELF_PREFERNCE);
            pref = PreferenceManager2.getInstance();
            pref.commitPreferences(PreferenceKey.SHELF_PREFERNCE);
            Logger2.trace();
            // is_member is reported as 1 when a user id is stored and 0 otherwise.
            int isMember = !StringUtil.isEmpty(activity.account.getUserId()) ? 1 : 0;
            AnalyticsTracker.getInstance().setUserProperty("is_member", String.valueOf(isMember));
            // An account marked correct but holding an empty user id key must enter the password
            // before the shelf opens.
            if (AccountStatus.CORRECT_ACCOUNT == activity.account.getAccountStatus()
                    && activity.account.getUserIdKey().equals("")) {
                activity.showPasswordPrompt(true);
                return;
            }
            GuidanceManager.getInstance();
            GuidanceManager.checkGuidanceVersion();
            activity.readyShelf();
            return;
        }
        activity.scheduleStartup();
        activity.account = AccountInfo.INSTANCE;
        activity.account.load();
        AccountStatus accountstatus = activity.account.getAccountStatus();
        AccountStatus correct = AccountStatus.CORRECT_ACCOUNT;
        // Without a correct account, while online and before first-run guidance is complete, the
        // login page opens 500 ms later through DelayedAction mode 3, which lands in its default
        // branch; savedState stays 1 until that action resets it.
        if (correct != accountstatus
                && DeviceUtil.isOnline(activity.getApplicationContext())
                && !FirstGuidanceState.getInstance().loadGuidanceComplete()) {
            // open the login page shortly after startup
            activity.pendingHandler = new Handler();
            activity.pendingTask = new DelayedAction(
                    activity, 3);
            activity.pendingHandler.postDelayed(
                    activity.pendingTask, 500L);
            StartupActivity.savedState = 1;
            return;
        }
        if (correct == accountstatus && activity.account.getUserIdKey().equals("")) {
            activity.showPasswordPrompt(true);
            return;
        }
        // Reached by a correct account with a key, or by any account when offline or after
        // guidance is complete.
        DownloadSettings.instance.load(activity);
        int isMember = !StringUtil.isEmpty(activity.account.getUserId()) ? 1 : 0;
        AnalyticsTracker.getInstance().setUserProperty("is_member", String.valueOf(isMember));
        activity.login();
        GuidanceManager.getInstance();
        GuidanceManager.checkGuidanceVersion();
        activity.readyShelf();
    }

    // Shows the update dialog when the notification response asks for it.
    @Override
    public void onResult(ReaderModel model, Object response) {
        StartupActivity activity = this.activity;
        try {
            // A model already flagged ready skips the notification check.
            if (model.ready) {
                activity.launch();
                return;
            }
            // A response of another type throws here and is caught below, which still launches.
            NotificationModel notif = (NotificationModel) response;
            if (!StartupActivity.needsUpdate(notif)) {
                activity.launch();
                return;
            }
            // The notice is stored first and read back through UpdateInfo, whose updateExists flag
            // decides whether the dialog appears.
            activity.storeUpdateInfo(notif);
            UpdateInfo info = UpdateInfo.INSTANCE;
            info.load();
            if (!info.updateExists) {
                activity.launch();
                return;
            }
            info.load();
            String msg = info.updateNote;
            // The positive button uses listener mode 3; mode 2 is given both for the negative
            // button and for the next listener argument.
            LoginDialogClickListener posL = new LoginDialogClickListener(activity, 3);
            LoginDialogClickListener negL = new LoginDialogClickListener(activity, 2);
            new CommonDialog(activity, 2131820830, msg,
                    2131820625, 2131821540, 2131820626,
                    posL,
                    negL,
                    negL,
                    false);
            return;
        } catch (Exception e) {
            activity.launch();
            return;
        }
    }
}
