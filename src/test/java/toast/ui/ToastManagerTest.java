/*
 * Runs ToastManager against a real CustomToastService within Robolectric, from binding through to
 * a timed toast closing. The test registers the service's own binder for the bind intent, so
 * ToastManager.start gets a live connection. It idles the main looper after each step, so that the
 * binding, then the toast, have taken effect. It then checks the toast's message view and the key
 * recorded in pageKeys. Finally it advances the clock by the toast's 2000 ms and expects pageViews
 * to be empty.
 */
package toast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import jp.telbevo.reader.R;
import jp.telbevo.reader.service.toast.ICustomToastService;
import jp.telbevo.reader.toast.CustomToastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Test
    public void timedToastShowsThroughTheServiceAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        CustomToastService service = Robolectric.buildService(CustomToastService.class).create().get();
        // A bind with this action (the interface's name) and the app's package is answered with
        // the binder from service.onBind, so the action and package here must be the ones
        // ToastManager uses when binding.
        Intent bind = new Intent(ICustomToastService.class.getName()).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CustomToastService.class), service.onBind(bind));

        // a fresh manager, as in a new process: the one an earlier test started holds its old binding
        ToastManager.instance = null;
        ToastManager manager = ToastManager.getInstance();
        manager.start(app);
        // Lets the queued service connection reach the manager, so that showDuration runs against
        // a bound service.
        shadowOf(Looper.getMainLooper()).idle();
        String key = manager.showDuration("downloaded", false, 2000);
        // Runs the main-thread work that showDuration posted, so the toast exists before the
        // asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(key);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("downloaded", message.getText().toString());
        // The key returned to the caller is the same one the service keeps in its static pageKeys
        // set.
        assertTrue(CustomToastService.pageKeys.contains(key));

        // Advancing exactly the 2000 ms given to showDuration is enough for the timed close to run
        // and drop the view from pageViews.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(CustomToastService.pageViews.isEmpty());
    }
}
