package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.telbevo.reader.model.SynchronizeModel;
import stubs.store.StoreServer;

/** J17: bookmarks written to the store's cloud come back on the next read, with the store's revision. */
@RunWith(RobolectricTestRunner.class)
public class BookApiCloudSyncTest {

    @Test
    public void bookmarksWrittenToTheCloudAreReadBack() throws Exception {
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = RuntimeEnvironment.getApplication();
        StoreServer server = StoreServer.start();
        String key = "manual_bookmark_1000_001";
        ArrayList<String[]> marks = new ArrayList<>();
        marks.add(new String[] {"1", "12", "first page"});
        marks.add(new String[] {"2", "40", "chapter 2"});
        SynchronizeModel local = new SynchronizeModel();
        local.setManualBookMarkList(marks);
        ReaderModel session = new ReaderModel();

        BookApi.setCloudSync(session, local, key);
        assertFalse(session.ready);
        assertEquals("1", local.getRevision_no());
        assertEquals("1\t12\tfirst page|2\t40\tchapter 2|", server.cloud.get(key).get("value"));

        SynchronizeModel read = BookApi.getCloudSync(session, key, "0");
        assertFalse(session.ready);
        assertEquals("1", read.getRevision_no());
        assertEquals(2, read.getManualBookMarkList().size());
        assertArrayEquals(marks.get(1), read.getManualBookMarkList().get(1));
    }
}
