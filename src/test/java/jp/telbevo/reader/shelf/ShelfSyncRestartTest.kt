package jp.telbevo.reader.shelf

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import app.prefs.AccountInfo
import app.prefs.OfflineLimit
import app.prefs.ShelfState
import app.storage.BookApi
import app.storage.BookDatabase
import app.storage.MarlinManager
import app.storage.MarlinState
import jp.telbevo.reader.main.RestartMainActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.store.StoreServer
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** The shelf's sync for a member and its restart dialog, on the running shelf. */
@RunWith(RobolectricTestRunner::class)
class ShelfSyncRestartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StoreServer.start()

    private fun shelf(): BSFragmentComposeActivity {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            val cls = try { Class.forName(it.name).asSubclass(ContentProvider::class.java) } catch (e: ClassNotFoundException) { return@forEach }
            Robolectric.setupContentProvider(cls, it.authority)
        }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            ?.let { shadowOf(app).grantPermissions(*it) }
        // the store service is bound as the bootstrap binds it (StartupActivity); a binding an earlier
        // test left in the singleton would not reach this app's service
        BookApi.getInstance().storeService = null
        BookApi.getInstance().start(app)
        idle(1)
        val shelf = Robolectric.buildActivity(BSFragmentComposeActivity::class.java).setup().windowFocusChanged(true).get()
        idle(20)
        return shelf
    }

    private fun idle(times: Int) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }

    @Test
    fun aSignedInMembersShelfSyncsWithTheStore() {
        // J17/J33: sign-in is refused by the stand-in, so the test sets what the register page leaves
        // (WebViewUtil.registUserIdkey, sendRepro member_complete), then the shelf syncs as on any start
        idle(1)
        AccountInfo.INSTANCE.run { userId = "10000001"; userIdKey = "a2V5MTAwMDAwMDE="; newUser = false; save() }
        ShelfState(0).setConfirmedSync(true)
        OfflineLimit().setLastOnlineTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")))
        // the member's shelf as another device left it in the store's cloud
        server.cloud["shelf"] = linkedMapOf<String, Any>("value" to mapOf("shelf" to "11\tマイ本棚\t1|", "shelf_list" to "", "keep_list" to ""),
            "rev_no" to "3", "last_update_date" to "2026-12-01 00:00:00")

        // the shelf menu's sync (SyncActions.execute)
        shelf().startSync(2)
        idle(20)

        BookDatabase.getInstance().getDatabase().rawQuery("select shelf_name from book_shelf where shelf_id = 11", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("マイ本棚", it.getString(0))
        }
    }

    @Test
    fun theRestartDialogBringsTheAppBackToTheTop() {
        // J35: the shelf's DRM error after the app changed asks for a restart
        val shelf = shelf()
        MarlinManager.state = MarlinState.PRE_INITIALIZE
        shelf.showDrmErrorDialog()
        MarlinManager.state = MarlinState.NO_STATE
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(2)

        assertFalse(dialog.isShowing)
        assertEquals(RestartMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    companion object {
        // set before the application is created: it binds its services in onCreate
        @BeforeClass
        @JvmStatic
        fun bindRealServices() {
            System.setProperty("robolectric.bindRealServices", "true")
        }

        @AfterClass
        @JvmStatic
        fun unbindRealServices() {
            System.clearProperty("robolectric.bindRealServices")
        }
    }
}
