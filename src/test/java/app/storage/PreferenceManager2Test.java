/*
 * Binds the preference service in-process and starts a new PreferenceManager2 on it. It checks
 * that a value put through the manager reaches the service only on commit, after which both the
 * service and the manager read it. localMode being false shows the manager is using the bound
 * service.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.telbevo.reader.service.common.BLPreferenceService;
import jp.telbevo.reader.service.common.IBLPreferenceService;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManager2Test {
    @Test
    public void preferenceWrittenThroughManagerIsReadThroughService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service, so its binder is built directly and registered for
        // bindService on that component.
        IBinder binder = Robolectric.setupService(BLPreferenceService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLPreferenceService.class), binder);
        PreferenceManager2.instance = null;
        PreferenceManager2 manager = PreferenceManager2.getInstance();
        manager.start(app);
        // Idling the main looper delivers the service connection before localMode is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.localMode);

        IBLPreferenceService service = IBLPreferenceService.Stub.asInterface(binder);
        manager.putString("store_userid", "reader-1", PreferenceKey.ACCOUNT_PREFERENCE);
        // Before the commit, the service still returns the default empty string for the key.
        assertEquals("", service.getString("store_userid", "", "accountPreference"));
        manager.commitPreferences(PreferenceKey.ACCOUNT_PREFERENCE);
        assertEquals("reader-1", service.getString("store_userid", "", "accountPreference"));
        assertEquals("reader-1", manager.getString2("store_userid", "", PreferenceKey.ACCOUNT_PREFERENCE));
    }
}
