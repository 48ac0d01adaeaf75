/*
 * Mixes in-memory flags with values kept in the shelf preferences. setVersion records the source
 * version and marks the table update as due. setInProgress, setFailed and saveVersion each store
 * their value and commit at once, so it survives a restart. markFinished clears the due flag.
 * initialized lives only in memory, so getPendingCount returns 1 again after every process start
 * until setInitialized(true) is called.
 */
package app.inject;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * Bookkeeping of the database upgrade: the version being upgraded from, whether its table update
 * is due ("new_table_updated") or failed, the database version reached and the app version code last seen. The lasting values
 * sit in the shelf preferences under the names their readers use.
 */
public final class DbUpgradeState {
    private static int version;
    private static boolean inProgress;
    private static boolean initialized;

    private DbUpgradeState() {
    }

    /** The database is upgraded from this version: its table update (DatabaseUpgrader) is due. */
    public static void setVersion(int fromVersion) {
        version = fromVersion;
        // Always marks the update as due, whatever version is passed in.
        setInProgress(true);
    }

    /** Kept as "new_table_updated": while true the startup runs DatabaseUpgrader before the downloads. */
    public static void setInProgress(boolean running) {
        inProgress = running;
        // The field and the stored flag are set together, and the commit follows each put so the
        // file matches at once.
        PreferenceManager2.getInstance().putBoolean("new_table_updated", running, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    public static void markFinished() {
        setInProgress(false);
    }

    public static void setFailed(boolean failed) {
        // Kept only in the preferences, with no field mirroring it.
        PreferenceManager2.getInstance().putBoolean("new_table_updated_err", failed, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /** The database version reached, read back by DatabaseUpgrader as "old_db_version". */
    public static void saveVersion(int dbVersion) {
        PreferenceManager2.getInstance().putInt("old_db_version", dbVersion, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }

    /** The app version code stored at the last start (0 before the first one). */
    public static int getCurrentVersion() {
        return PreferenceManager2.getInstance().getInt2("version_code_id", 0, PreferenceKey.SHELF_PREFERNCE);
    }

    /** 1 while the resets that follow a newly created database are still to run, else 0. */
    public static int getPendingCount() {
        // For example, it returns 1 before setInitialized(true) and 0 after it;
        // setInitialized(false) makes it 1 again.
        return initialized ? 0 : 1;
    }

    public static void setInitialized(boolean done) {
        initialized = done;
    }
}
