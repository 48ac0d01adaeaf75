/*
 * Worker thread that, when the new_table_updated preference is true, upgrades the database over
 * the stored book titles and starts a StartupThread on the activity's main handler. It then
 * notifies the given handler with an empty Message whose what is 0.
 */
package app.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.display.Logger2;
import app.storage.PreferenceManager2;
import app.storage.BookDatabase;
import app.storage.PreferenceKey;

import jp.telbevo.reader.control.helper.DatabaseUpgrader;

public final class TableUpdateThread extends Thread {
    public final StartupActivity activity;
    public final Handler handler;
    public final Context context;
    public TableUpdateThread(StartupActivity activity, MainProcessHandler mainProcessHandler,
            Context context) {
        this.activity = activity;
        this.handler = mainProcessHandler;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Message message = new Message();
        try {
            PreferenceManager2 pref = PreferenceManager2.getInstance();
            boolean updated = pref.getBoolean2("new_table_updated", false,
                    PreferenceKey.SHELF_PREFERNCE);
            // When the flag is false nothing is upgraded, but the handler is still notified.
            if (updated) {
                DatabaseUpgrader upgrader = new DatabaseUpgrader(context,
                        BookDatabase.getInstance().getBookTitles());
                upgrader.upgrade();
                StartupThread thread = new StartupThread(activity.mainHandler, context);
                thread.start();
            }
        } catch (Exception _ex) {
            Logger2.traceError();
        }
        // The Message carries what 0 and no data; the receiving handler decides what follows.
        handler.sendMessage(message);
    }
}
