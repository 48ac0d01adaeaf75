/*
 * Runnable that performs one deferred startup step, chosen by the mode passed to its constructor:
 * mode 0 refreshes the domain list, 1 restarts the shelf, 2 stores the page limit, and any other
 * mode opens the login page. ActivationCallback posts it with mode 3.
 */
package app.startup;

import android.content.Intent;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.prefs.ViewerSettings;
import app.storage.DomainListManager;
import app.websearch.LaunchOrigin;

import jp.telbevo.reader.shelf.ShelfUtil;
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

import java.util.ResourceBundle;

public final class DelayedAction implements Runnable {
    public final StartupActivity activity;
    public final int mode;
    public DelayedAction(StartupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // refresh domain list
                DomainListManager dm = DomainListManager.getInstance();
                dm.refreshDomainList();
                // Clearing checkHandler lets LoginWorker schedule another startup pass when the
                // domain list needs an update.
                activity.checkHandler = null;
                Logger2.trace();
                break;
            }
            case 1:
                ShelfUtil.restartShelf(activity);
                break;
            case 2:
                // set page limit
                try {
                    // A failure in reading or storing the limit only skips this update.
                    int val = DeviceUtil.getPageLimit(activity);
                    ViewerSettings.INSTANCE.setPageLimit(activity.getApplicationContext(), val);
                } catch (Exception e) {
                    // swallowed
                }
                break;
            default: {
                // open the login page
                if (!activity.isFinishing()) {
                    ResourceBundle rb = StartupActivity.resources;
                    String scheme = rb.getString("protocolHttps").trim();
                    String re = rb.getString("loginURL").trim();
                    String loginUrl = WebViewUtil.getBLSiteFixURLwithAff(scheme, re);
                    Intent intent = new Intent(activity, LoginWebComposeActivity.class);
                    intent.putExtra("Extra_Login_Url", loginUrl);
                    intent.putExtra("Extra_Login_Type", LaunchOrigin.BOOT);
                    // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION; the login result comes back with
                    // request code 3.
                    intent.setFlags(65536);
                    activity.startActivityForResult(intent, 3);
                }
                StartupActivity.savedState = 0;
                break;
            }
        }
    }
}
