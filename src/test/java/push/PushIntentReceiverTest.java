/*
 * Checks which activity the push broadcast receiver starts for a given push intent, using
 * Robolectric. Every test goes through receive(), which sends the intent as an app broadcast, runs
 * the main looper so the receiver handles it, and returns the first activity it started. An
 * open_browser URL outranks open_url and opens outside the app. An http(s) open_url opens
 * RestartMainActivity with the page URL as an extra. With neither, the app starts normally, and
 * other actions start nothing.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.telbevo.reader.main.MainActivity;
import jp.telbevo.reader.main.RestartMainActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

@RunWith(RobolectricTestRunner.class)
public class PushIntentReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receive(Intent push) {
        // as the system hands it to the receiver the manifest registers
        app.sendBroadcast(push);
        // Robolectric delivers the broadcast on the paused main looper, so without this idle the
        // receiver has not run yet and no started activity would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest activity start off the shadow's queue, or gives null when the receiver
        // started none; otherBroadcastsAreIgnored relies on that null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent push() {
        return new Intent("jp.telbevo.reader2StartUpPushTelbevo");
    }

    @Test
    public void openBrowserOpensTheUrlOutsideTheApp() {
        String url = "https://store.example/campaign";
        // Both extras are set, so this test shows that open_browser wins: the started intent
        // carries its URL, not the open_url one.
        Intent started = receive(push().putExtra("open_browser", url).putExtra("open_url", "https://store.example/other"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(WebViewUtil.getURLwithAff(url), started.getDataString());
    }

    @Test
    public void openUrlOpensTheStorePageInTheApp() {
        // The upper-case scheme shows that the http check on open_url ignores case.
        String url = "HTTPS://store.example/title/1";
        Intent started = receive(push().putExtra("open_url", url));
        assertEquals(RestartMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WebViewUtil.getURLwithAff(url), started.getStringExtra("Extra_WebPageView_Url"));
    }

    @Test
    public void withoutAnHttpUrlTheAppStartsNormally() {
        Intent started = receive(push().putExtra("open_browser", "intent://x").putExtra("open_url", "ftp://store.example"));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherBroadcastsAreIgnored() {
        // The action differs from push()'s only in its suffix, so a receiver that matched on the
        // prefix alone would fail this test.
        assertNull(receive(new Intent("jp.telbevo.reader2Other").putExtra("open_url", "https://store.example")));
    }
}
