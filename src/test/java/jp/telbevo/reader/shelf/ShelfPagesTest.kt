/*
 * Checks, under Robolectric, which screen the shelf activity starts for its help pages and for its
 * restart. Setup rebuilds the app's start by hand, in this order: it binds BLPreferenceService
 * through the shadow application, restarts the PreferenceManager2 singleton, drains the main
 * looper, and swaps any running Koin context for the app's own modules. Only then is the shelf
 * activity built. It is never created, since each test only calls one shelf method and reads the
 * intent that method queued on the shadow activity.
 */
package jp.telbevo.reader.shelf

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.di2.AppKoinInitializer
import app.storage.PreferenceManager2
import jp.telbevo.reader.service.common.BLPreferenceService
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import org.junit.Assert.assertEquals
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

/** What the shelf opens: the submenu pages, the restart; a book read in the web viewer: WebViewedBookOpenTest. */
@RunWith(RobolectricTestRunner::class)
class ShelfPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var shelf: BSFragmentComposeActivity

    @Before
    fun startAsTheAppDoes() {
        // The binder comes from a directly set-up service, so any bindService call for
        // BLPreferenceService receives it without a real connection.
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        // Clearing the singleton first keeps a PreferenceManager2 left by an earlier test from
        // being reused; start then binds against the shadowed service.
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        // Draining the looper delivers the posted bind callback before Koin starts.
        shadowOf(Looper.getMainLooper()).idle()
        // startKoin throws while a context is already running, so any context from an earlier test
        // is stopped first.
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
        // get() without setup() returns the activity before onCreate, which is enough for methods
        // that only start intents.
        shelf = Robolectric.buildActivity(BSFragmentComposeActivity::class.java).get()
    }

    @Test
    fun termsPrivacyCookieAndContactOpenInTheStorePage() {
        val pages = mapOf(
            BSFragmentActivity.WEB_HELP.WEB_HELP_LICENSE to "https://store.example/page/index/id/terms",
            BSFragmentActivity.WEB_HELP.WEB_HELP_PRIVACY_POLICY to "https://store.example/page/index/id/privacy",
            BSFragmentActivity.WEB_HELP.WEB_HELP_COOKIE_POLICY to "https://store.example/page/index/id/cookie-policy",
            BSFragmentActivity.WEB_HELP.WEB_HELP_CONTACT to "https://store.example/index/contact")
        // Started intents queue on the shadow, so each pass takes the one its own showWebHelp call
        // produced.
        for ((page, url) in pages) {
            shelf.showWebHelp(page)
            val started = shadowOf(shelf).nextStartedActivity
            assertEquals(WebPageViewComposeActivity::class.java.name, started.component?.className)
            assertEquals(url, started.getStringExtra("Extra_WebPageView_Url"))
        }
    }

    @Test
    fun helpOpensTheHelpSiteInTheBrowser() {
        shelf.openHelp()
        val started = shadowOf(shelf).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://127.0.0.1/store_help", started.dataString)
    }

    @Test
    fun restartGoesBackToTheTopThroughTheSplash() {
        ShelfUtil.restartShelf(shelf)
        val started = shadowOf(shelf).nextStartedActivity
        assertEquals(SplashComposeActivity::class.java.name, started.component?.className)
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER))
        // A bit test: the AND result is nonzero when CLEAR_TOP is set, whatever other flags the
        // intent carries.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(shelf.isFinishing)
    }
}
