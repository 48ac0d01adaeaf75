/*
 * Checks that the login page, started as if from the shelf, finishes when the back key is pressed.
 * First the test readies what the page needs at start: a preference service binder for
 * Robolectric's bindService, a new preference manager, a restarted Koin container and the app's
 * permissions. Only then is the activity built, so its setup finds them in place. The main looper
 * is idled after setup and again after the back press, so posted work runs before the assertion.
 */
package jp.telbevo.reader.ui.features.store.login

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.di2.AppKoinInitializer
import app.storage.BookApi
import app.display.PermissionChecker
import app.storage.PreferenceManager2
import app.websearch.LaunchOrigin
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.service.common.BLPreferenceService
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login page opened from the shelf goes back to it with the back key. */
@RunWith(RobolectricTestRunner::class)
class LoginWebComposeActivityTest {
    @Test
    fun backFromTheShelfsLoginPageReturnsToTheShelf() {
        val app = RuntimeEnvironment.getApplication()
        // Unbinding then calls no onServiceDisconnected, as on a device.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        // Robolectric runs no service: the preference service is bound as StartApp binds it.
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        // The singleton is cleared so this test starts a new manager rather than one an earlier
        // test in the same JVM left behind.
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        // startKoin fails while a Koin application is already running, so one left by an earlier
        // test is stopped first.
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
        shadowOf(app).grantPermissions(*PermissionChecker.requiredPermissions())
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        val login = Robolectric.buildActivity(LoginWebComposeActivity::class.java, Intent(app, LoginWebComposeActivity::class.java)
            .putExtra("Extra_Login_Type", LaunchOrigin.SHELF).putExtra("Extra_Login_Url", "https://store.example/login")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Goes through the dispatcher, as the system's back key does, so a callback the page
        // registered there receives it.
        login.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(login.isFinishing)
    }

    // the page bound the store service without real services: later tests bind their own
    @After
    fun dropTheStoreBinding() {
        BookApi.getInstance().storeService = null
    }
}
