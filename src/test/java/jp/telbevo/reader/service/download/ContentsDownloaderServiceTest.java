/*
 * Drives ContentsDownloaderService through its binder against a StoreServer running inside the
 * test. startedService rebuilds the app's static singletons, puts the store's book on the default
 * shelf, binds the service and registers a callback that records the outcome and releases a latch.
 * Each test then starts a download, waits on that latch and compares the saved file byte for byte
 * with the server's copy. The second test first leaves the book's first bytes as a part file and
 * passes the size the shelf would measure, so the service has to continue from there.
 */
package jp.telbevo.reader.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.storage.BookDatabase;
import app.storage.CommonEnvironment;
import app.storage.DomainListManager;
import app.storage.PreferenceManager2;
import app.storage.ShelfBookRows;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.ShelfInfo;
import stubs.store.StoreServer;

/** A DRM-free book is downloaded from the store's stand-in server into the contents folder. */
@RunWith(RobolectricTestRunner.class)
public class ContentsDownloaderServiceTest {
    private StoreServer server;
    /**
     * One count, so whichever of completed or failed arrives first releases the waiting test.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Volatile because the callback may write it on a thread other than the test's, which reads it
     * after the latch opens.
     */
    private volatile String result;

    @After
    public void stopServer() {
        // Both tests call startedService, which sets this field, so each test's server is stopped
        // here even when its assertions fail.
        server.stop();
    }

    /** The store stand-in, the app's database with the store's book 1000/1 (C1000) on the default shelf, and the bound service. */
    private IContentsDownloaderService startedService() throws Exception {
        server = StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        DomainListManager.instance = null;
        DomainListManager.getInstance().start(app);
        BookDatabase.instance = null;
        BookDatabase.dbHelper = null;
        BookDatabase dao = BookDatabase.getInstance();
        dao.start(app);
        ShelfInfo.initialize(app);
        ShelfBookRows.putOnDefaultShelf("1000", "Sample", "C1000");

        // setupService creates the service and runs onCreate; within one process, Stub.asInterface
        // on the binder from onBind returns the local object, so the calls below go straight into
        // the service.
        ContentsDownloaderService service = Robolectric.setupService(ContentsDownloaderService.class);
        IContentsDownloaderService binder = IContentsDownloaderService.Stub.asInterface(
                service.onBind(new Intent(IContentsDownloaderService.class.getName())));
        binder.registerCallback(new IContentsDownloaderCallback.Stub() {
            public void started(String id, int progress) {}
            public int restarted(String id, int progress) { return 1; }
            public void inProgress(String id, long current, int total) {}
            // The id is kept in the result so the assertion also checks which content finished.
            public void completed(String id, int method) { result = "completed " + id; done.countDown(); }
            // A failure puts its reason in the result, so the assertion message shows why a
            // download failed.
            public void failed(String id, FailureReason reason) { result = "failed " + reason.getReason(); done.countDown(); }
        });
        return binder;
    }

    @Test
    public void bookOfTheShelfIsDownloadedAndMarkedComplete() throws Exception {
        IContentsDownloaderService binder = startedService();
        BookDatabase dao = BookDatabase.getInstance();
        // The last argument is the offset to start from: 0 for a fresh download, while the resume
        // test passes its measured size in the same place.
        binder.startDownload("C1000", "terminal", null, dao.getDefaultShelfId(), true, 0);

        // await returns false when a minute passes without a callback, failing the test instead of
        // leaving it waiting.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("completed C1000", result);
        // The row is looked up by contents id to check the state the service wrote to the
        // database, not only what it reported.
        try (Cursor c = dao.getDatabase().rawQuery("select download_status, save_location_path"
                + " from book_title_volume where contents_id = ?", new String[]{"C1000"})) {
            assertTrue(c.moveToFirst());
            assertEquals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString(), c.getString(0));
            // The expected file is read relative to the test run's working directory; the saved
            // path comes from the row.
            assertArrayEquals(Files.readAllBytes(new File("stubs/store/data/contents/1000_001.epub").toPath()),
                    Files.readAllBytes(new File(c.getString(1)).toPath()));
        }
    }

    @Test
    public void aPartFileIsResumedFromTheOffsetTheShelfMeasured() throws Exception {
        IContentsDownloaderService binder = startedService();
        BookDatabase dao = BookDatabase.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        // the book's first bytes, left in the internal downloads folder by an earlier download
        byte[] book = Files.readAllBytes(new File("stubs/store/data/contents/1000_001.epub").toPath());
        // The environment's download folder is set to the internal downloads folder, where the
        // part file is written next.
        CommonEnvironment.getEnvironmentModel().setDownloadDir(BookFileHelper.getInternalDownloadsDir(app));
        BookFileHelper.getInternalDownloadsDir(app).mkdirs();
        // The part file is named from the contents id and holds the book's first 1000 bytes.
        Files.write(new File(BookFileHelper.getInternalDownloadsDir(app), "tmpC1000.tmp.part").toPath(), java.util.Arrays.copyOf(book, 1000));
        // the offset the shelf's DownloadManager measures and hands to the service
        long offset = BookFileHelper.getInstance(app).getInternalTmpFileSize(dao.getBookTitle("C1000"));
        // 1000 shows that the measurement found the file written above.
        assertEquals(1000, offset);
        binder.startDownload("C1000", "terminal", null, dao.getDefaultShelfId(), true, offset);

        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("completed C1000", result);
        // The whole saved file equals the book, so the bytes fetched from the offset joined the
        // first 1000 with no gap or overlap.
        assertArrayEquals(book, Files.readAllBytes(new File(dao.getBookTitle("C1000").getSaveLocationPath()).toPath()));
    }
}
