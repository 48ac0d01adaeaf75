/*
 * Tests SplashComposeActivity's notification-permission gate and the welcome shown by
 * FirstGuidanceComposeActivity under Robolectric. Setup binds BLPreferenceService into the shadow
 * application, restarts PreferenceManager2 against it, idles the main looper so the binding
 * completes, and restarts Koin. Tests either call onRequestPermissionsResult directly or press
 * Compose nodes found by their text in the semantics tree. They then poll for the next started
 * activity, because the hand-over runs later on a timer. After each test the store service binding
 * is cleared.
 */
package jp.telbevo.reader.ui.features.onboarding

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.di2.AppKoinInitializer
import app.onboarding.SplashUiState
import app.storage.PreferenceKey
import app.storage.BookApi
import app.storage.PreferenceManager2
import com.salesforce.marketingcloud.pushfeature.PushFeature
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.service.common.BLPreferenceService
import jp.telbevo.reader.startup.MobilePushInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The permission gate of the start and the welcome after it, as a user sees and presses them. */
@RunWith(RobolectricTestRunner::class)
class SplashComposeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The runtime permission that every test grants, denies or expects to be requested.
     */
    private val notifications = Manifest.permission.POST_NOTIFICATIONS

    @Before
    fun startAsTheAppDoes() {
        // Robolectric runs no service: the preference service is bound as StartApp binds it.
        val binder = Robolectric.setupService(BLPreferenceService::class.java).onBind(Intent())
        // Any bindService call for this component receives the binder of the service created
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BLPreferenceService::class.java), binder)
        PreferenceManager2.instance = null
        PreferenceManager2.getInstance().start(app)
        // Idling delivers the service connection before any test reads preferences.
        shadowOf(Looper.getMainLooper()).idle()
        // startKoin fails while a Koin context from an earlier test is running, so the old context
        // is stopped first.
        stopKoin()
        startKoin { AppKoinInitializer(app, 1).invoke(this) }
    }

    @Test
    fun notAskedYetShowsThePermissionScreenAndAGrantLeadsToTheBootstrap() {
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()

        assertEquals(SplashUiState(true, true), activity.stateHolder.uiState.value)
        // Nothing starts until the permission is answered.
        assertNull(nextStarted(activity))

        // The shadow application also reports the permission as granted, so that a later
        // permission check agrees with the result passed on the next line.
        shadowOf(app).grantPermissions(notifications)
        activity.onRequestPermissionsResult(1, arrayOf(notifications), intArrayOf(PackageManager.PERMISSION_GRANTED))

        // A grant hands over to MainProcessComposeActivity.
        assertEquals(MainProcessComposeActivity::class.java.name, nextStarted(activity)?.component?.className)
    }

    @Test
    fun notificationsAllowedAfterAnotherPermissionTurnPushOn() {
        // Tearing down and creating again gives a fresh PushFeature for this test.
        PushFeature.tearDown()
        MobilePushInitializer().create(app)
        val push = PushFeature.getInstance().getPushMessageManager()
        // Push starts off, so enabling it can only come from the permission result.
        push.disablePush()
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()

        shadowOf(app).grantPermissions(notifications)
        // The granted notification permission comes second, after a denied CAMERA, so push must
        // follow the result for that permission, not the first entry.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA, notifications),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))

        // push is switched on the app's background scope
        val deadline = System.currentTimeMillis() + 1500
        // Polls for up to 1.5 s and runs the main looper on each pass, because push is switched on
        // another thread.
        while (!push.isPushEnabled() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(push.isPushEnabled())
    }

    @Test
    fun deniedWithoutRationaleShowsTheSettingsDialogAndGoesNoFurther() {
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()

        // A denial with no grant beforehand.
        activity.onRequestPermissionsResult(1, arrayOf(notifications), intArrayOf(PackageManager.PERMISSION_DENIED))

        // The request is recorded as made, under the shelf preferences.
        assertTrue(PreferenceManager2.getInstance()
            .getBoolean("notification_permission_requested", false, PreferenceKey.SHELF_PREFERNCE))
        // The settings dialog is showing and no activity is started.
        assertTrue(activity.permissionDialog!!.dialog.isShowing)
        assertNull(nextStarted(activity))
    }

    @Test
    fun thePermissionScreensNextHasRoomAndAsksForNotifications() {
        val activity = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()
        // Idling lets Compose lay out the screen before the semantics tree is searched.
        shadowOf(Looper.getMainLooper()).idle()

        val next = node(activity.window.decorView, "次へ")!!
        // A positive height shows that the button is laid out with room, not squeezed to nothing.
        assertTrue(next.boundsInRoot.height > 0f)
        // Presses the button by calling its semantics click action.
        next.config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()

        // The button asks for the notification permission and nothing else.
        assertEquals(listOf(notifications), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun theWelcomeReadsAsAWelcomeAndItsTermsLinkOpensTheTermsPage() {
        shadowOf(app).grantPermissions(notifications)
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        val welcome = Robolectric.buildActivity(FirstGuidanceComposeActivity::class.java,
            Intent(app, FirstGuidanceComposeActivity::class.java).setAction("dialog_welcome")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = welcome.window.decorView

        assertTrue(node(root, "本棚へようこそ") != null)
        // The welcome screen, not an error text, is shown.
        assertFalse(node(root, "エラーが発生しました") != null)
        node(root, "利用規約")!!.config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()

        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The terms link opens the terms page in a browser through ACTION_VIEW.
        assertTrue(page.dataString!!.startsWith("https://store.example/page/index/id/terms"))
    }

    // the welcome bound the store service without real services: later tests bind their own
    @After
    fun dropTheStoreBinding() {
        // Clearing the binding keeps a later test from using the store service this welcome bound.
        BookApi.getInstance().storeService = null
    }

    /** The merged semantics node (a button holds its label) that shows [text]. */
    private fun node(view: View, text: String): SemanticsNode? {
        // Searches depth-first for the first node whose text list holds an entry equal to text.
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) n
            else n.children.firstNotNullOfOrNull { find(it) }
        // Only Compose roots have a semantics tree; if a root has no match, the search goes on
        // into its child views.
        if (view is ViewRootForTest) find(view.semanticsOwner.rootSemanticsNode)?.let { return it }
        // Searches the child views in order, and returns null for a view that is not a group.
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { node(g.getChildAt(it), text) } }
    }

    /** The hand-over runs on a timer thread after 300 ms. */
    private fun nextStarted(activity: Activity): Intent? {
        // A 1.5 s limit, polled every 50 ms, is long enough for a 300 ms hand-over.
        val deadline = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        // Returns null when nothing started before the limit, which the tests take to mean that no
        // hand-over happened.
        return null
    }
}
