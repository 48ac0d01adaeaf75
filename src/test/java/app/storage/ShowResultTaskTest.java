/*
 * Runs the task that reports a finished reading against a stub store server, then checks what
 * reached the server and what stayed in preferences. A record stored beforehand through
 * AppConfig.storeLog must be sent after the new one. Both preference slots must end empty once the
 * server accepts them.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AccountInfo;
import config.AppConfig;
import stubs.store.StoreServer;

/** The reading log goes to the recommend host's log command; a record kept from before goes along. */
@RunWith(RobolectricTestRunner.class)
public class ShowResultTaskTest {

    @Test
    public void readingLogIsSentAndKeptRecordsAreResent() throws Exception {
        // Clearing the singleton makes getInstance build a fresh manager, so preferences left by
        // another test do not leak in.
        PreferenceManager2.instance = null;
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.context = RuntimeEnvironment.getApplication();
        AccountInfo.INSTANCE.userId = "";
        AccountInfo.INSTANCE.loaded = true;
        AppConfig.storeLog(9, KinesisLogger.buildRecord(9, "2000", "003"));
        StoreServer server = StoreServer.start();

        new ShowResultTask(KinesisLogger.getInstance(), true, "1000", "001").run();

        // The new type 8 log goes first, then the kept type 9 record.
        assertEquals(2, server.logs.size());
        assertTrue(server.logs.get(0), server.logs.get(0).contains("\"type\":8") && server.logs.get(0).contains("\"title_id\":\"1000\""));
        assertTrue(server.logs.get(1), server.logs.get(1).contains("\"type\":9") && server.logs.get(1).contains("\"title_id\":\"2000\""));
        // both were answered with success, so nothing is kept for a retry
        assertEquals("", prefs.getString2("json_string_8", "", PreferenceKey.KINESIS_LOG_PREFERENCE));
        assertEquals("", prefs.getString2("json_string_9", "", PreferenceKey.KINESIS_LOG_PREFERENCE));
    }
}
