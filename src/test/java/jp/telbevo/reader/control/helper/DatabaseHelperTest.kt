package jp.telbevo.reader.control.helper

import android.database.sqlite.SQLiteDatabase
import app.storage.BookDatabase
import app.storage.DomainListManager
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DatabaseHelper's own upgrade steps on a database of an older version (DatabaseUpgraderTest covers the upgrader). */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: SQLiteDatabase

    /**
     * Each instance field is nulled before getInstance, so the next call builds a fresh object on
     * this test's application; BookDatabase keeps its helper in a separate static field, which is
     * nulled too. SQLiteDatabase.create(null) opens an empty in-memory database, so each test
     * creates only the table its upgrade steps alter.
     */
    @Before
    fun oldDatabase() {
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().context = app
        DomainListManager.instance = null
        DomainListManager.getInstance().start(app)
        BookDatabase.instance = null
        BookDatabase.dbHelper = null
        BookDatabase.getInstance().start(app)
        db = SQLiteDatabase.create(null)
    }

    @Test
    fun upgradeFrom67AddsTheReadFlagAndTheLastVolumeColumns() {
        db.execSQL("create table book_title_volume (title_id text, vol_no text)")

        // Going from 67 to 69 runs two steps: the read flag appears first and the four last-volume
        // columns after it, appended behind the two existing columns in the order the steps add
        // them.
        DatabaseHelper(app).onUpgrade(db, 67, 69)

        assertEquals(listOf("title_id", "vol_no", "check_already_read", "last_vol_name", "last_dt_open",
            "last_image_url", "last_has_sample"), columns())
        assertFalse(db.inTransaction())
    }

    @Test
    fun aFailingStepRollsBackTheWholeUpgrade() {
        // Step 68 fails: the column it adds is already there.
        db.execSQL("create table book_title_volume (title_id text, vol_no text, last_dt_open text)")

        DatabaseHelper(app).onUpgrade(db, 67, 69)

        // Only the three columns made above remain, so the read flag from the step before the
        // failing one is gone too: both steps ran in one transaction that was rolled back, and
        // that transaction is closed afterwards.
        assertEquals(listOf("title_id", "vol_no", "last_dt_open"), columns())
        assertFalse(db.inTransaction())
    }

    @Test
    fun anUpgradeLeavesItsTableUpdateDueUntilTheUpgraderRan() {
        // new_table_updated: the startup (StartupThread, TableUpdateThread) runs DatabaseUpgrader while it is true
        DatabaseHelper(app).onUpgrade(db, 66, 67)
        // The default passed is false, so a true here can only have been written by the upgrade.
        assertTrue(PreferenceManager2.getInstance().getBoolean2("new_table_updated", false, PreferenceKey.SHELF_PREFERNCE))

        DatabaseUpgrader(app, db).upgrade()

        // Here the default is true, so false proves the upgrader wrote false rather than removing
        // the key.
        assertFalse(PreferenceManager2.getInstance().getBoolean2("new_table_updated", true, PreferenceKey.SHELF_PREFERNCE))
    }

    /**
     * table_info returns one row per column in declaration order, with the column's name in its
     * second field; generateSequence stops at the first null, which comes once moveToNext runs out
     * of rows, and use closes the cursor.
     */
    private fun columns(): List<String> =
        db.rawQuery("pragma table_info(book_title_volume)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
        }
}
