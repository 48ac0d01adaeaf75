/*
 * Writes a zip holding one font file into a temporary folder, serves that folder with StoreServer,
 * binds FontDownloaderService in the same process and asks it for one font. The test polls until
 * the service's callback reports completion, idling the main looper between polls. It then checks
 * that the requested family counts as installed and another family does not.
 */
package jp.telbevo.reader.service.font;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.display.DeviceUtil;
import app.model.FontFamily;
import app.storage.CommonEnvironment;
import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.common.FailureReason;
import stubs.store.StoreServer;

/** The Mincho font is fetched as a zip from the font host and unpacked where the app looks for it. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloaderServiceTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StoreServer server;
    /**
     * Both flags are written by the callback, possibly on another thread, and read by the polling
     * loop, hence volatile.
     */
    private volatile boolean completed;
    private volatile boolean failed;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadedFontZipIsUnpackedAndCountsAsInstalled() throws Exception {
        File fontDir = data.newFolder("font");
        // The entry's few bytes only give the unpacked file some content.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(fontDir, "TBUDMincho.zip")))) {
            zip.putNextEntry(new ZipEntry("TBUDMincho.otf"));
            zip.write(new byte[] {'O', 'T', 'T', 'O'});
        }
        // The server is rooted at the temporary folder, which holds the font folder with the zip.
        server = StoreServer.start(data.getRoot());
        // this test's application and its folders, not those an earlier test's application left
        CommonEnvironment.appContext = RuntimeEnvironment.getApplication();
        CommonEnvironment.environmentModel = null;
        // The family is not installed before the download, so the later check shows that the
        // download installed it.
        assertFalse(DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_MINCHO));

        FontDownloaderService service = Robolectric.setupService(FontDownloaderService.class);
        IFontDownloaderService binder = IFontDownloaderService.Stub.asInterface(
                service.onBind(new Intent(IFontDownloaderService.class.getName())));
        binder.registerCallback(new IFontDownloaderCallback.Stub() {
            public void started(FontModel font) {}
            public void inProgress(FontModel font, long downloaded) {}
            public void failed(FontModel font, FailureReason reason) { failed = true; }
            public void completed() { completed = true; }
            public void information(List fonts) {}
        });
        // One font model, named as the zip and its entry are.
        binder.startDownload(Collections.singletonList(new FontModel("TBUDMincho")));
        // At most 600 passes of 50 ms, about 30 seconds; each pass idles the paused main looper so
        // that work posted to it can run.
        for (int i = 0; i < 600 && !completed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(completed);
        // Completion alone does not rule out a failure report for the font, so that is checked
        // too.
        assertFalse(failed);
        assertTrue(DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_MINCHO));
        // Only the requested family is installed and the other stays absent, so the check tells
        // the families apart.
        assertFalse(DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_GOTHIC));
    }
}
