/*
 * Round-trips sync data through BookApi and StoreService against a StoreServer started in the
 * test, whose cloud map holds what each key was last given. Bookmarks are written with
 * setCloudSync and read back with getCloudSync. A reading position is written so that its key
 * format can be checked. A short bookmark record is passed to BookDatabase.saveSyncData to check
 * that the database is left outside a transaction. startDatabase rebuilds the singletons the
 * database path needs, in the order the app's start creates them.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.model.SynchronizeModel;
import jp.telbevo.reader.service.synchronization.StoreService;
import stubs.store.StoreServer;

/** Bookmarks and the reading position written to the store's cloud come back on the next read. */
@RunWith(RobolectricTestRunner.class)
public class BookApiCloudSyncTest {

    @Test
    public void bookmarksWrittenToTheCloudAreReadBack() throws Exception {
        PreferenceManager2.instance = null;
        // Only a context is given to the new manager here; the bookmark round trip needs no book
        // database.
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        StoreServer server = StoreServer.start();
        String key = "manual_bookmark_1000_001";
        ArrayList<String[]> marks = new ArrayList<>();
        // the ten fields of a bookmark record (BookDatabase.loadShelfData writes them, saveSyncData reads them)
        marks.add(new String[] {"1000", "001", "first page", "0.10", "120", "3", "head 1", "2026-01-01 00:00:00", "0", "0"});
        marks.add(new String[] {"1000", "001", "chapter 2", "0.50", "600", "6", "head 2", "2026-01-02 00:00:00", "1", "4"});
        SynchronizeModel local = new SynchronizeModel();
        local.setManualBookMarkList(marks);
        ReaderModel session = new ReaderModel();

        // The write sets the revision to 1 and stores each record's fields joined by tabs, with
        // every record followed by a pipe; two records give "f1\tf2...|g1\tg2...|".
        BookApi.setCloudSync(session, local, key);
        assertFalse(session.ready);
        assertEquals("1", local.getRevision_no());
        assertEquals(String.join("\t", marks.get(0)) + "|" + String.join("\t", marks.get(1)) + "|", server.cloud.get(key).get("value"));

        // Reading with 0 returns the stored entry: revision 1 and both records split back into
        // their ten fields in their original order.
        SynchronizeModel read = BookApi.getCloudSync(session, key, "0");
        assertFalse(session.ready);
        assertEquals("1", read.getRevision_no());
        assertEquals(2, read.getManualBookMarkList().size());
        assertArrayEquals(marks.get(1), read.getManualBookMarkList().get(1));
    }

    @Test
    public void theReadingPositionGoesUnderTheKeyItIsReadBackFrom() throws Exception {
        startDatabase();
        StoreServer server = StoreServer.start();
        ReadingBookModel position = new ReadingBookModel();
        position.setTitle_id("1000");
        position.setVol_id("1");

        // The key is built from the title, the volume padded to three digits ("1" becomes "001"),
        // then 9 and the long value, and the write stores revision 1 under it.
        new StoreService().syncSetReadingBook(new ReaderModel(), position, 9, 1767225600000L);

        // StoreService.syncGetReadingBook reads the volume in three digits
        assertEquals("1", server.cloud.get("auto_bookmark_1000_001_9_1767225600000").get("rev_no"));
    }

    @Test
    public void aShortBookmarkRecordFromTheServerLeavesTheDatabaseUsable() throws Exception {
        // The server's record has 3 of the 10 fields; the save fails and ends its transaction
        startDatabase();
        SynchronizeModel model = new SynchronizeModel();
        ArrayList<String[]> marks = new ArrayList<>();
        marks.add(new String[] {"3000", "001", "chapter 3"});
        model.setManualBookMarkList(marks);
        model.setRevision_no("7");

        // The key follows the same title, volume, number and long-value layout the
        // reading-position key uses.
        BookDatabase.getInstance().saveSyncData("manual_bookmark_3000_001_6_1767225600000", model);

        // inTransaction being false means the failed save left the shared connection free for the
        // next transaction to begin.
        assertFalse(BookDatabase.getInstance().getDatabase().inTransaction());
    }

    /** The preferences, the domain list and the shelf database, as the app's start makes them. */
    private static void startDatabase() {
        // Each singleton is cleared before its getInstance, so no state from an earlier test
        // carries over; clearing dbHelper as well makes start open a new database.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(RuntimeEnvironment.getApplication());
        BookDatabase.instance = null;
        BookDatabase.dbHelper = null;
        BookDatabase.getInstance().start(RuntimeEnvironment.getApplication());
    }
}
