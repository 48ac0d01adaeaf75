/*
 * Steps the database from the previously stored schema version toward the version named in the
 * resources bundle. upgrade reads the target from the databaseVersion key and the old version from
 * shelf preferences, then walks the versions in between inside a transaction. Any exception during
 * the walk is logged and flags the upgrade as failed. In a finally block it marks the upgrade
 * finished, saves the target version through DbUpgradeState and ends the transaction.
 */
package jp.telbevo.reader.control.helper;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import app.display.Logger2;

import app.inject.DbUpgradeState;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ResourceBundle;

/**
 * DB更新処理
 */
public final class DatabaseUpgrader
{
    public static final ResourceBundle resources = ResourceBundle
            .getBundle("jp.telbevo.reader.resources.resources");
    public final SQLiteDatabase database;
    public final Context context;

    public DatabaseUpgrader(Context context, SQLiteDatabase database) {
        this.database = database;
        this.context = context;
    }

    // The form StartupThread calls: the database opened from its file.
    public DatabaseUpgrader(Context context, java.io.File file) {
        // openDatabase opens the file read-write with no cursor factory and throws SQLiteException
        // if the file cannot be opened, so no upgrader is built.
        this(context, SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE));
    }

    public final void upgrade() {

        final SQLiteDatabase sqlitedatabase = this.database;

        // A non-numeric value throws NumberFormatException here, before the try, so neither the
        // failure flag nor the finished mark is set.
        int i = Integer.parseInt(resources.getString("databaseVersion"));
        int j = PreferenceManager2.getInstance().getInt2("old_db_version", 0, PreferenceKey.SHELF_PREFERNCE);
        try {
            // Example: with old version 3 and current version 6, j takes the values 4 and 5 and
            // the loop stops at 6; an old version at or above the current one steps nothing.
            sqlitedatabase.beginTransaction();
            // 旧バージョンの次から現行バージョンの手前まで順に進める（各バージョンの更新処理はない）
            while (++j < i) {
            }
        } catch (Exception e) {
            DbUpgradeState.setFailed(true);
            Logger2.logException(e);
        } finally {
            DbUpgradeState.markFinished();
            // The target version is saved whether or not the walk failed.
            DbUpgradeState.saveVersion(i);
            // The null check covers a null database, whose beginTransaction NullPointerException
            // was caught above; because no setTransactionSuccessful call precedes endTransaction,
            // any change made in the transaction is rolled back.
            if (sqlitedatabase != null && sqlitedatabase.inTransaction()) {
                sqlitedatabase.endTransaction();
            }
        }

        return;
    }
}
