/*
 * Signals the Android backup service that app data changed.
 */
package app.display;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Tells the platform that the user's bookmarks and markers changed, after the viewer or the
 * bookmark screen has written them to the database.
 */
public final class MarkerUpdateNotifier {

    private MarkerUpdateNotifier() {
    }

    /** Asks the backup manager to back up the app's data again. */
    public static void notifyUpdated(final Context context) {
        // dataChanged only queues a backup request; the platform decides when the backup actually
        // runs.
        BackupManager.dataChanged(context.getPackageName());
    }
}
