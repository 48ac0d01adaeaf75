/*
 * Handles the buttons of the startup dialogs and picks the action from the type fixed at
 * construction. Type 0 closes the activity. Type 1 logs in with the typed password. Type 2 reloads
 * update info and then either closes the activity or carries on. Any other type opens the update
 * URL. For login, the password is read on the UI thread and the server call runs on a worker
 * thread. Control then returns to the UI thread, which either finishes setting up the account or
 * shows the password prompt again.
 */
package app.startup;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.error.ApiException;
import app.display.LoginSource;
import app.display.Logger2;
import app.analytics.AnalyticsTracker;
import app.prefs.ShelfState;
import app.prefs.UpdateInfo;
import app.storage.BookDatabase;
import app.storage.MarlinManager;
import app.storage.ReaderModel;
import app.storage.BookApi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

import jp.telbevo.reader.util.web.WebViewUtil;

import push.ContextHolder;
import push.PushNotificationConfigSender;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * Selects the branch in onClick: 0, 1 and 2 have their own cases, and every other value opens
	 * the update page.
	 */
	public final int type;
	public final StartupActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.type) {
			case 0:
				this.activity.finish();
				return;
			case 1:
				StartupActivity activity = this.activity;
				String passwd = activity.pwdEdit.getText().toString();
				// pwdEdit is nulled only after its text has been copied into passwd, so swapping
				// these two lines would dereference null.
				activity.pwdEdit = null;
				// An empty password skips the server call and falls through to showing the prompt
				// again at the end of this case.
				if (!passwd.equals("")) {
					String userId = activity.account.getUserId();
					BookApi.getInstance();
					ReaderModel session = BookApi.getSession();
					// login waits for the server, so it runs on its own thread; its result is handled on
					// the UI thread.
					new Thread(() -> {
						// Stays empty if login throws; the catch then also sets ready, so this
						// empty value never reaches the account.
						String userIdKey = "";
						try {
							if (false) {
								throw new IOException();
							}
							userIdKey = BookApi.login(session, userId, passwd);
						} catch (ApiException | IOException e) {
							// A connection failure (IOException) comes through login undeclared.
							Logger2.logException(e);
							session.ready = true;
						}
						// Copied into an effectively final local so the UI-thread lambda can
						// capture it.
						String key = userIdKey;
						activity.runOnUiThread(() -> {
							// Login errors are only logged and marked on the session as login marks an error
							// answer (ready), so this flag decides between finishing login and asking again.
							if (!session.ready) {
								activity.account.userId = userId;
								activity.account.userIdKey = key;
								// The account fields are set before login() and save(), so save()
								// stores the new user id and key.
								activity.login();
								activity.account.save();
								AnalyticsTracker.getInstance().setUserId(userId);
								new TableUpdateThread(activity, activity.viewerHandler, activity).start();
								ContextHolder contextHolder = new ContextHolder(activity);
								PushNotificationConfigSender sender = new PushNotificationConfigSender(contextHolder, null);
								BuildersKt.launch(contextHolder.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, sender);
								// Users for whom isSamplePreviousUser is true also get their shelf
								// logged in and their free readings synced.
								if (new WebViewUtil().isSamplePreviousUser()) {
									new ShelfState(0).login();
									BookDatabase.getInstance().syncFreeReadings();
								}
								MarlinManager.getInstance().lastCall = LoginSource.MainProcessActivity_PasswardInputPosiListener;
								// lastCall is set first, tagging this reset as coming from the
								// password prompt, before resetMarlin gets the previous user id.
								MarlinManager.getInstance().resetMarlin(activity, activity.account.getPreviousUserId());
								return;
							}
							activity.showPasswordPrompt(false);
						});
					}).start();
					return;
				}
				activity.showPasswordPrompt(false);
				return;
			case 2:
				UpdateInfo updateInfo = UpdateInfo.INSTANCE;
				updateInfo.load();
				// An update level of 0 closes the activity; any other level continues startup
				// through launch().
				if (updateInfo.updateLevel == 0) {
					this.activity.finish();
					return;
				}
				this.activity.launch();
				return;
			default:
				UpdateInfo info = UpdateInfo.INSTANCE;
				StartupActivity activity2 = this.activity;
				activity2.getApplicationContext();
				info.load();
				String url = info.updateUrl;
				// With an empty update URL nothing happens and the activity stays open; otherwise
				// the URL is sent in a view intent and the activity finishes.
				if (!url.equals("")) {
					Uri url2 = Uri.parse(url);
					Intent intent = new Intent("android.intent.action.VIEW", url2);
					intent.setFlags(268435456);
					activity2.startActivity(intent);
					activity2.finish();
					return;
				}
				return;
		}
	}

	public LoginDialogClickListener(StartupActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}
}
