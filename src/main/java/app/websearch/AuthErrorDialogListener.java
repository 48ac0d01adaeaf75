/*
 * Handles the two buttons of the authentication-error dialog, chosen by kind. Kind 0 logs an ok
 * choice and clears the new-user flag. It registers an empty id and key, resets the book database
 * and registration state, marks the account as changed and refreshes the user agent. Any other
 * kind logs a cancel, flags a relogin and leaves the screen through onBackPressed.
 */
package app.websearch;

import app.helper.PreferenceEditor;

import android.content.DialogInterface;
import android.os.Bundle;

import app.display.DeviceUtil;
import app.display.LoginSource;
import app.prefs.AccountInfo;
import app.prefs.ShelfStorage;
import app.storage.BookDatabase;
import app.storage.DomainListManager;
import app.storage.MarlinManager;

import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.util.web.WebViewSettings;

public final class AuthErrorDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 runs the confirm path; every other value runs the cancel path.
     */
    public final int kind;
    public final AuthenticationErrorListener owner;
    /**
     * One Bundle is shared by both listeners of a dialog, so the "select" value written here
     * replaces the other listener's value.
     */
    public final Bundle args;

	public AuthErrorDialogListener(AuthenticationErrorListener activity, Bundle args, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.args = args;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.kind)
        {
		case 0:
			this.args.putString("select", "ok");
			AnalyticsTracker.getInstance().logEvent("dialog_authentication_error_delete", this.args);

			WebViewSettings.setIsRelogin(false);

			WebViewActivity activity = this.owner.activity;
			AccountInfo accountInfo  = AccountInfo.INSTANCE;

			accountInfo.load();

			accountInfo.newUser = false;

			accountInfo.save();

			// Registers an empty id and key in place of the current user's.
			activity.webViewUtil.registUserIdkey("", "");
			BookDatabase.getInstance().resetApp();

			// The domain-list refresh starts only while handler is null; DeferredWebAction sets
			// handler back to null once its refresh runs.
			if (activity.handler == null) {

				DomainListManager domainListManager = DomainListManager
						.getInstance();
				if (domainListManager.isUpdateNeeded())
					activity.startDelayedTask();
			}

			activity.accountChangePending = true;

			if (activity.webView != null) {

				activity.webViewUtil.setUserAgent(activity.webView);
			}

			ShelfStorage storage = ShelfStorage.getInstance();
			storage.getClass();

			ShelfStorage.resetMarlinRegistration();

			MarlinManager.getInstance().lastCall = LoginSource.LoginWebViewActivity_OnSetUserInfo;
			MarlinManager.getInstance().resetMarlin(activity.getApplicationContext(), accountInfo.getPreviousUserId());
			break;
			
		default:
			AuthenticationErrorListener authenticationErrorListener = this.owner;

			authenticationErrorListener.getClass();

			this.args.putString("select", "cancel");
			AnalyticsTracker.getInstance().logEvent("dialog_authentication_error_delete",
					this.args);

			// Sets the relogin flag before going back, the opposite of the confirm path, which
			// clears it.
			WebViewSettings.setIsRelogin(true);

			authenticationErrorListener.activity.onBackPressed();
			break;
		}
    }
}
