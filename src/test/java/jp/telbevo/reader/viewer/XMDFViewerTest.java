/*
 * Checks XMDFViewer.onViewerOpening. Given a shelf activity and a book of XMDF format, it starts
 * the viewer activity with that same book object as its viewerContents extra, and it sets
 * viewer_flg to 1 on the title's row in book_title_volume. The preference, domain list and
 * database singletons are cleared and started on the test application first, so the row put on the
 * default shelf is the only one the query can find.
 */
package jp.telbevo.reader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.afterreading.ViewerBook;
import app.format.EbookFormat;
import app.storage.BookDatabase;
import app.storage.DomainListManager;
import app.storage.PreferenceManager2;
import app.storage.ShelfBookRows;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfInfo;
import jp.telbevo.reader.ui.features.viewer.ViewerComposeActivity;

/** Opening an XMDF book starts the XMDF viewer with the book and marks the title as viewed. */
@RunWith(RobolectricTestRunner.class)
public class XMDFViewerTest {
    @Test
    public void openingStartsTheXmdfViewerAndSetsTheViewerFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static singletons outlive a test in the same JVM, so each is nulled before getInstance
        // builds a new one.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(app);
        BookDatabase.instance = null;
        BookDatabase.dbHelper = null;
        BookDatabase dao = BookDatabase.getInstance();
        dao.start(app);
        ShelfInfo.initialize(app);
        ShelfBookRows.putOnDefaultShelf("2000", "Sample", "X2000");
        BookTitleModel title = new BookTitleModel();
        title.setTitleID("2000");
        title.setVolNo("001");
        title.setDownloadFileFormatType(EbookFormat.XMDF);
        ViewerBook book = new ViewerBook(title);
        book.setShelfID(dao.getDefaultShelfId());
        // Only built, never set up: the activity serves as the context that starts the viewer, and
        // its lifecycle never runs.
        BSFragmentActivity shelf = Robolectric.buildActivity(BSFragmentActivity.class).get();

        new XMDFViewer().onViewerOpening(shelf, book);

        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ViewerComposeActivity.class.getName(), started.getComponent().getClassName());
        // assertSame holds because Robolectric records the started intent without parcelling it,
        // so the extra is the very object passed in.
        assertSame(book, started.getSerializableExtra("viewerContents"));
        try (Cursor c = dao.getDatabase().rawQuery(
                "select viewer_flg from book_title_volume where title_id = ?", new String[]{"2000"})) {
            // If no row matched, moveToFirst returns false and getInt throws, so the row from
            // putOnDefaultShelf must exist.
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
