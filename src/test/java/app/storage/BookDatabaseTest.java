/*
 * Tests BookDatabase on a Robolectric SQLite database, with every singleton it relies on reset
 * before each test so no rows or open helpers carry over. Setup clears and restarts
 * PreferenceManager2, DomainListManager and BookDatabase against the application, then has
 * ShelfInfo create the fixed shelves. Each test calls the DAO's public methods and then reads raw
 * rows through getDatabase() to check columns the DAO does not return. The tests cover shelf ids,
 * sample and free classification, per-edition download status and file paths, group order after
 * moving books, and search by title and reading.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.shelf.ShelfInfo;

/** The book database on DatabaseHelper's schema, opened and filled as the start path does. */
@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {
    /**
     * Rebuilt in setup for every test, so each test works on its own database.
     */
    private BookDatabase dao;

    @Before
    public void startAsTheAppDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before getInstance so a new instance gets this application as its context rather
        // than keeping one from an earlier test.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(app);
        // The instance and the static helper are both cleared, so getInstance and start below
        // create them again for this test.
        BookDatabase.instance = null;
        BookDatabase.dbHelper = null;
        dao = BookDatabase.getInstance();
        // start has to run before anything reads or writes tables, including ShelfInfo.initialize
        // on the next line.
        dao.start(app);
        // A fresh database has no shelves: ShelfInfo creates the fixed ones.
        assertTrue(ShelfInfo.initialize(app));
    }

    @Test
    public void freshDatabaseHoldsFixedShelvesAndAUserShelfIsSavedLoadedAndDeleted() throws Exception {
        // The fixed shelves' ids read back from the database match the ShelfInfo constants that
        // initialize used.
        assertEquals(ShelfInfo.DEFAULT_SHELF_ID, dao.getDefaultShelfId());
        assertEquals(ShelfInfo.SAMPLE_SHELF_ID, dao.getSampleShelfId());
        assertEquals(ShelfInfo.FREE_READING_SHELF_ID, dao.getFreeReadingShelfId());

        BookShelfModel shelf = new BookShelfModel();
        shelf.setAttribute(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL);
        shelf.setShelfName("Travel");
        shelf.setIcon("shelf");
        // The first user shelf gets id 10, above the fixed shelves.
        int id = dao.saveShelf(shelf, -1);
        assertEquals(10, id);
        assertEquals("Travel", dao.getShelf(id).getShelfName());

        dao.deleteShelf(id);
        // Deletion is checked by scanning every shelf, since the test relies on no return value
        // from deleteShelf.
        for (BookShelfModel s : dao.queryShelves(BookshelfQuery.BOOKSHELF_QUERY_ALL)) {
            assertTrue(s.getId() != id);
        }
    }

    @Test
    public void productOnTheSampleShelfIsASampleAndOnTheFreeShelfIsFree() throws Exception {
        // true puts the product on the sample shelf and false puts it on the free shelf; each call
        // returns true on success.
        assertTrue(dao.registerProductDetail(product("T1", "C1", "S1"), true));
        assertTrue(dao.registerProductDetail(product("T2", "C2", "S2"), false));

        // isSampleTitle is keyed by the sample contents id (S1), while isFreeTitle is keyed by the
        // full contents id (C1, C2).
        assertTrue(dao.isSampleTitle("S1"));
        assertFalse(dao.isFreeTitle("C1"));
        assertTrue(dao.isFreeTitle("C2"));
        assertFalse(dao.isSampleTitle("S2"));
        // A title on the sample shelf does not count as a trial.
        assertFalse(dao.isTrialTitle("S1"));
    }

    @Test
    public void downloadStatusOfASampleIsKeptApartFromTheFullEdition() throws Exception {
        dao.registerProductDetail(product("T1", "C1", "S1"), true);

        // The status is set through the sample's contents id, not the title id.
        dao.updateDownloadStatus("S1", BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE);

        // The sample's status is stored against the sample shelf and read back as an ordinal for
        // title T1, volume "1".
        assertEquals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal(),
                dao.getDownloadStatusOrdinal("T1", "1", String.valueOf(dao.getSampleShelfId())));
        // The full edition's download_status column keeps the enum's toString text, so a sample
        // download does not mark the full edition complete.
        assertEquals(BookTitleModel.STATUS.STATUS_NORMAL.toString(), column("download_status", "T1"));
    }

    @Test
    public void resettingAnEditionClearsItsOwnFileAndKeepsTheOthers() throws Exception {
        dao.registerProductDetail(product("T1", "C1", "S1"), true);
        ContentValues paths = new ContentValues();
        paths.put("save_location_path", "/books/C1");
        paths.put("sample_save_location_path", "/books/S1");
        // Both edition paths are written directly, since registerProductDetail does not set them.
        dao.getDatabase().update("book_title_volume", paths, "title_id = ?", new String[]{"T1"});

        // Resetting the full edition (C1) to NORMAL clears only save_location_path; the sample
        // path is left as it was.
        dao.updateDownloadStatus("C1", BookTitleModel.STATUS.STATUS_NORMAL);
        assertEquals(null, column("save_location_path", "T1"));
        assertEquals("/books/S1", column("sample_save_location_path", "T1"));

        // Both paths are written again so the second case starts from the same state as the first.
        dao.getDatabase().update("book_title_volume", paths, "title_id = ?", new String[]{"T1"});
        // Resetting the sample (S1) clears only sample_save_location_path and keeps the full
        // edition's path.
        dao.updateDownloadStatus("S1", BookTitleModel.STATUS.STATUS_NORMAL);
        assertEquals("/books/C1", column("save_location_path", "T1"));
        assertEquals(null, column("sample_save_location_path", "T1"));
    }

    @Test
    public void booksOfADeletedShelfKeepOneGroupEachOnTheDefaultShelf() throws Exception {
        BookShelfModel shelf = new BookShelfModel();
        shelf.setAttribute(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL);
        shelf.setShelfName("Travel");
        shelf.setIcon("shelf");
        int id = dao.saveShelf(shelf, -1);
        ArrayList<String[]> books = new ArrayList<>();
        for (String title : new String[]{"T1", "T2", "T3"}) {
            // Each title goes on the user shelf as volume "1", which is the vol_no listed in books
            // for reorderShelf.
            dao.insertShelfRelation(dao.getDatabase(), title, "1", id);
            books.add(new String[]{title, "1"});
        }

        // as ShelfEditFragment does before it deletes the shelf
        dao.reorderShelf(books, dao.getDefaultShelfId(), id);

        ArrayList<String> groups = new ArrayList<>();
        // Rows are ordered by title_id so the comparison does not depend on insertion order.
        try (android.database.Cursor c = dao.getDatabase().rawQuery(
                "select title_id, list_group_order from book_shelf_relation where shelf_id = ? order by title_id",
                new String[]{String.valueOf(dao.getDefaultShelfId())})) {
            while (c.moveToNext()) {
                groups.add(c.getString(0) + "=" + c.getInt(1));
            }
        }
        // Each moved book gets its own group, numbered 1, 2 and 3 in the order the list gave them.
        assertEquals(Arrays.asList("T1=1", "T2=2", "T3=3"), groups);
    }

    @Test
    public void savedTitleIsFoundByNameAndByKanaSearch() throws Exception {
        // A purchased volume as the purchase history stores it, on the default shelf.
        ContentValues row = new ContentValues();
        row.put("title_id", "T9");
        row.put("vol_no", "1");
        row.put("title_name", "Old name");
        row.put("title_kana", "ヨルノミナト");
        row.put("title_vol_name", "Vol. 1");
        row.put("contents_id", "C9");
        row.put("purchase_date", "2026-01-05 10:00:00");
        // The row is inserted directly with an outdated title_name and a katakana reading.
        dao.getDatabase().insertOrThrow("book_title_volume", null, row);
        // The relation puts the volume on the default shelf, where the shelf-title search finds
        // it.
        dao.insertShelfRelation(dao.getDatabase(), "T9", "1", dao.getDefaultShelfId());

        BookTitleModel book = new BookTitleModel();
        book.setTitleID("T9");
        book.setVolNo("1");
        book.setTitle("Night Harbor");
        book.setContentsName("Vol. 1");
        // saveTitle replaces the stored name for T9, volume "1", with "Night Harbor".
        dao.saveTitle(book);

        assertEquals(Arrays.asList("T9"), search("Harbor"));
        // Hiragana is searched in the katakana reading.
        assertEquals(Arrays.asList("T9"), search("みなと"));
        // The replaced name no longer matches, so the search reads the saved title and not the
        // row's old name.
        assertTrue(search("Old").isEmpty());
    }

    /**
     * Runs a shelf-title search for a single word sorted by kana and returns the title ids of the
     * BookTitleModelSmall results.
     */
    private ArrayList<String> search(String word) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : dao.queryShelfTitles(SortOrder.ORDER_BY_TITLE_KANA, 0,
                new ArrayList<>(Arrays.asList(word)), false, false, 0)) {
            ids.add(((BookTitleModelSmall) o).getTitleID());
        }
        return ids;
    }

    /**
     * Reads one column of the book_title_volume row for titleId as text, or null when the column
     * is null; a row must exist, because moveToFirst's result is not checked.
     */
    private String column(String name, String titleId) {
        try (android.database.Cursor c = dao.getDatabase().rawQuery(
                "select " + name + " from book_title_volume where title_id = ?", new String[]{titleId})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Builds a one-volume product; volume "1" is the vol_no that the other tests pass when they
     * look up status.
     */
    private static ProductDetailModel product(String titleId, String contentsId, String sampleId) {
        ProductDetailModel p = new ProductDetailModel();
        p.setTitleID(titleId);
        p.setVolume("1");
        p.setTitle("Title " + titleId);
        p.setContentsId(contentsId);
        p.setSampleContentsID(sampleId);
        return p;
    }
}
