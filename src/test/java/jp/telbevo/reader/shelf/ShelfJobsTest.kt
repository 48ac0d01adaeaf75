package jp.telbevo.reader.shelf

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import app.startup.ShelfOrigin
import app.onboarding.freebookinstruction.FreeBookInstructionView
import edithome.ui.ElroVexHomeFragment
import jp.telbevo.reader.R
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServer
import java.time.Duration

/** The shelf's own screens, reached from the running shelf (a trial user after the welcome). */
@RunWith(RobolectricTestRunner::class)
class ShelfJobsTest {

    private fun shelf(intent: Intent? = null): BSFragmentComposeActivity {
        val app = RuntimeEnvironment.getApplication()
        StoreServer.start()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            val cls = try { Class.forName(it.name).asSubclass(ContentProvider::class.java) } catch (e: ClassNotFoundException) { return@forEach }
            Robolectric.setupContentProvider(cls, it.authority)
        }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            ?.let { shadowOf(app).grantPermissions(*it) }
        val activity = Robolectric.buildActivity(BSFragmentComposeActivity::class.java, intent).setup().windowFocusChanged(true).get()
        idle(2000)
        return activity
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun BSFragmentComposeActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle(1000)
    }

    @Test
    fun beginnerGuideCopiesTheStoreUrlAndOpensTheFreeBookInstructions() {
        val a = shelf()
        a.goToBeginnerGuide()
        idle(1000)
        a.click(R.id.btn_copy_store_url)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(a.getString(R.string.beginner_guide_store_url), clip.getItemAt(0).text)
        a.click(R.id.btn_show_free_books)
        assertTrue(a.getCurFragment() is FreeBookInstructionView)
    }

    @Test
    fun aPushedPageOpensInTheStore() {
        val url = "https://store.example/product/1000/2"
        // the bootstrap that started the shelf stays under it
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        try {
            val a = shelf(Intent().putExtra("primary_page", ShelfOrigin.STORE).putExtra("Extra_WebPageView_Url", url))
            val next = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component?.className == WebPageViewComposeActivity::class.java.name }
            assertEquals(url, next.getStringExtra("Extra_WebPageView_Url"))
        } finally {
            MainApplication.activityNames.remove(MainProcessComposeActivity::class.java.name)
        }
    }

    @Test
    fun subMenuRegisterOpensTheMemberInputPage() {
        val a = shelf()
        a.goToSubMenu()
        idle(1000)
        a.click(R.id.button_register)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebPageViewComposeActivity::class.java.name, next.component!!.className)
        assertEquals("https://store.example/member/input", next.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun homeEditAndShelfManagementScreensOpenOnTheShelf() {
        val a = shelf()
        a.openShelfSelectFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is ShelfSelectFragment)
        a.goToKeepFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is KeepFragment)
        a.goToEditHomeFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is ElroVexHomeFragment)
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
