/*
 * Runs startup work off the UI thread and reports back to a Handler with a message code. The
 * constructor used decides the work. The activity-first one resets stored update state and account
 * preferences, may upgrade the book database, and sends what 0. The handler-first one cancels and
 * resumes downloads and sends what 2. After an upgrade, the first kind starts the second on the
 * activity's mainHandler, so that handler can receive both codes.
 */
package app.startup;

import app.display.Logger2;
import app.prefs.AccountInfo;
import app.prefs.UpdateInfo;
import app.storage.BookDatabase;
import app.storage.DownloadManager;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.telbevo.reader.control.helper.DatabaseUpgrader;

public final class StartupThread extends Thread {
	public final Handler handler;

	public final Context context;

	/**
	 * 0 from the activity-first constructor, 1 from the handler-first one; run treats any value
	 * but 0 like 1.
	 */
	public final int type;

	@Override
	public final void run() {
		Handler handler = this.handler;
		Context context = this.context;
		switch (this.type) {
			case 0:
				Message message = new Message();
				// Only the type 0 constructor reaches this case, and it takes a StartupActivity,
				// so this cast holds.
				StartupActivity activity = (StartupActivity) context;
				Logger2.log();
				UpdateInfo info = UpdateInfo.INSTANCE;
				info.load();
				// Clears the pending-update flag and the last version check date, then saves them
				// before the account keys below are removed.
				info.updateExists = false;
				info.versionCheckDate = "";
				info.save();
				AccountInfo accountInfo = AccountInfo.INSTANCE;
				PreferenceManager2.getInstance().removePreference("store_account", PreferenceKey.ACCOUNT_PREFERENCE);
				// Each removal is committed on its own before the next key is touched.
				PreferenceManager2.getInstance().commitPreferences(PreferenceKey.ACCOUNT_PREFERENCE);
				PreferenceManager2.getInstance().removePreference("store_password", PreferenceKey.ACCOUNT_PREFERENCE);
				PreferenceManager2.getInstance().commitPreferences(PreferenceKey.ACCOUNT_PREFERENCE);
				// The database upgrade and download restart run only when the shelf preference
				// new_table_updated is true; its default of false skips them.
				if (PreferenceManager2.getInstance().getBoolean2("new_table_updated", false, PreferenceKey.SHELF_PREFERNCE)) {
					BookDatabase dao = BookDatabase.getInstance();
					File file = dao.getDatabaseFile();
					new DatabaseUpgrader(activity, file).upgrade();
					MainProcessHandler handler1 = activity.mainHandler;
					// Uses the activity's mainHandler, not this thread's handler, so what 2 goes
					// there; the new thread runs alongside this one, which sends what 0 without
					// waiting for it.
					StartupThread downloadThread = new StartupThread(handler1, activity);
					downloadThread.start();
				}
				message.what = 0;
				handler.sendMessage(message);
				return;
			default:
				DownloadManager downloadManager = DownloadManager.getInstance();
				// Every download is cancelled before resumeDownloading is called.
				downloadManager.cancelAll(context.getApplicationContext());
				DownloadManager downloadManager1 = DownloadManager.getInstance();
				context.getApplicationContext();
				downloadManager1.resumeDownloading();
				Message message1 = new Message();
				message1.what = 2;
				handler.sendMessage(message1);
				return;
		}
	}

	public StartupThread(StartupActivity activity, MainProcessHandler handler) {
		this.type = 0;
		this.context = activity;
		this.handler = handler;
	}

	public StartupThread(MainProcessHandler handler, Context context) {
		this.type = 1;
		this.handler = handler;
		this.context = context;
	}
}
