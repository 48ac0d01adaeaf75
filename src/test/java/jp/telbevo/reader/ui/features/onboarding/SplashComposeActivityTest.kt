package jp.telbevo.reader.ui.features.onboarding

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.di2.AppKoinInitializer
import app.onboarding.SplashUiState
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import jp.telbevo.reader.service.common.BLPreferenceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The permission gate of the start: the splash asks for notifications and hands over to the bootstrap. */
@RunWith(RobolectricTestRunner::class)
class SplashComposeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = Manifest.permission.POST_NOTIFICATIONS

    @Before
    fun startAsTheAppDoes() {
        // Robolectric runs no service: the preference service is bound as StartApp binds it.
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
    }

    @Test
    fun notAskedYetShowsThePermissionScreenAndAGrantLeadsToTheBootstrap() {
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()

        assertEquals(SplashUiState(true, true), activity.stateHolder.uiState.value)
        assertNull(nextStarted(activity))

        shadowOf(app).grantPermissions(notifications)
        activity.onRequestPermissionsResult(1, arrayOf(notifications), intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertEquals(MainProcessComposeActivity::class.java.name, nextStarted(activity)?.component?.className)
    }

    @Test
    fun deniedWithoutRationaleShowsTheSettingsDialogAndGoesNoFurther() {
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()

        activity.onRequestPermissionsResult(1, arrayOf(notifications), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertTrue(PreferenceManager2.getInstance()
            .getBoolean("notification_permission_requested", false, PreferenceKey.SHELF_PREFERNCE))
        assertTrue(activity.permissionDialog!!.dialog.isShowing)
        assertNull(nextStarted(activity))
    }

    /** The hand-over runs on a timer thread after 300 ms. */
    private fun nextStarted(activity: Activity): Intent? {
        val deadline = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }
}
