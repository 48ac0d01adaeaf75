/*
 * Checks DatabaseUpgrader.upgrade from a stored old version of 66 on an empty in-memory database:
 * afterwards no transaction may be open, and old_db_version must hold the version the upgrader's
 * resources give as databaseVersion.
 */
package jp.telbevo.reader.control.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgraderTest {
    @Test
    public void upgradeRecordsTheVersionReachedAndLeavesNoTransactionOpen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        // 66 is the version the upgrade starts from; it is stored where the upgrader reads it,
        // before the upgrader is created.
        PreferenceManager2.getInstance().putInt("old_db_version", 66, PreferenceKey.SHELF_PREFERNCE);
        SQLiteDatabase db = SQLiteDatabase.create(null);

        new DatabaseUpgrader(app, db).upgrade();

        assertFalse(db.inTransaction());
        int expected = Integer.parseInt(DatabaseUpgrader.resources.getString("databaseVersion"));
        // With a default of 0, a key the upgrade never wrote fails the comparison, unless the
        // resource itself says 0.
        assertEquals(expected, PreferenceManager2.getInstance().getInt2("old_db_version", 0, PreferenceKey.SHELF_PREFERNCE));
    }
}
