/*
 * Walks the notification permission through PermissionChecker. At first it is lacking and can be
 * asked for. Once the requested flag is stored it can no longer be asked for. After the shadow
 * application grants it, it is reported as held. The flag is read through PreferenceManager2,
 * which needs the preference service bound first.
 */
package app.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import app.helper.PreferenceEditor;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

import jp.telbevo.reader.service.common.BLPreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    @Test
    public void deniedNotificationsAreAskedForUntilRequestedOnceThenGoToSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service for bindService: the preference service is bound by hand
        IBinder binder = Robolectric.setupService(BLPreferenceService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLPreferenceService.class), binder);
        // Dropping the singleton makes getInstance build a new manager that binds to the service
        // registered above.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().start(app);
        // A created and resumed activity to check and request against.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String[] required = PermissionChecker.getRequiredPermissions();
        assertArrayEquals(new String[]{NOTIFICATIONS}, required);
        // Robolectric grants no runtime permission by default, so the only required one is
        // lacking.
        assertEquals(PermissionResult.LACK_OF_PERMISSION, PermissionChecker.checkPermissions(activity, required));
        assertTrue(PermissionChecker.shouldRequestPermissions(activity, required));
        // Asking also leaves the permission first in pendingPermissions.
        assertEquals(NOTIFICATIONS, PermissionChecker.pendingPermissions.get(0));

        // as BasePermissionActivity records it once the OS answered
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "notification_permission_requested", true,
                PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
        // With the flag stored, the checker stops asking even though the permission is still
        // denied.
        assertFalse(PermissionChecker.shouldRequestPermissions(activity, required));

        // Granting through the shadow application makes the check pass without any prompt.
        shadowOf(app).grantPermissions(NOTIFICATIONS);
        assertEquals(PermissionResult.ALL_WITH_PERMISSION, PermissionChecker.checkPermissions(activity, required));
    }
}
