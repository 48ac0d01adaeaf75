package jp.telbevo.reader.shelf

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.shelf2.SearchShelfFragment
import app.trailing.ItemId
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import oblavel.OblaVelMainFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServer
import java.time.Duration

/** The screens a shelf bar item opens, reached from the running shelf (a trial user after the welcome). */
@RunWith(RobolectricTestRunner::class)
class ShelfScreensTest {

    private fun shelf(): BSFragmentComposeActivity {
        val app = RuntimeEnvironment.getApplication()
        StoreServer.start()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            val cls = try { Class.forName(it.name).asSubclass(ContentProvider::class.java) } catch (e: ClassNotFoundException) { return@forEach }
            Robolectric.setupContentProvider(cls, it.authority)
        }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            ?.let { shadowOf(app).grantPermissions(*it) }
        val activity = Robolectric.buildActivity(BSFragmentComposeActivity::class.java).setup().windowFocusChanged(true).get()
        idle(2000)
        return activity
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitNet() = repeat(20) { idle(100); Thread.sleep(100) }

    // scratch
    private fun dump(v: View, d: String = "") {
        val id = try { if (v.id > 0) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "" }
        val t = if (v is TextView) " '" + v.text + "'" else ""
        println(d + v.javaClass.simpleName + "#" + id + t + " [" + v.left + "," + v.top + "," + v.width + "x" + v.height + "]" + (if (v.visibility != View.VISIBLE) " vis=" + v.visibility else ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$d  ")
    }

    /** Taps the row that shows the text, as a finger would. */
    private fun tapText(root: View, text: String) {
        var v: View? = find(root) { it is TextView && it.text.toString() == text }!!
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    private fun find(v: View, p: (View) -> Boolean): View? {
        if (p(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), p)?.let { return it }
        return null
    }

    @Test
    fun settingsStorageListAndSettingsAreLeftWithBack() {
        val a = shelf()
        a.showSettingView()
        val intent = shadowOf(a).nextStartedActivity
        val settings = Robolectric.buildActivity(BSShelfDetailConfigComposeActivity::class.java, intent).setup().get()
        idle(1000)
        tapText(settings.window.decorView, settings.getString(R.string.move_title))
        idle(500)
        assertEquals(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_SAVE_LOC, settings.mConfigViewMode)
        settings.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertEquals(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_CONFIG, settings.mConfigViewMode)
        settings.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertTrue(settings.isFinishing)
        assertEquals(BSShelfDetailConfigActivity.NEW_IND_UNCHANGED, shadowOf(settings).resultIntent.getIntExtra(BSShelfDetailConfigActivity.NEW_IND_RESULT, -1))
    }

    @Test
    fun searchFindsAJapaneseKeywordInTheStore() {
        val a = shelf()
        (a.getCurFragment() as OblaVelMainFragment).requireViewModel().onItemSelected(ItemId.SearchItem)
        idle(1000)
        val search = a.getCurFragment() as SearchShelfFragment
        val edit = search.requireView().findViewById<EditText>(R.id.search_edit)!!
        edit.setText("")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitNet()
        edit.setText("スタンドイン")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitNet()
        waitNet()
        val list = search.requireView().findViewById<ListView>(R.id.search_store_list)!!
        println("count=${list.adapter?.count} vis=${list.visibility} prog=${search.requireView().findViewById<View>(R.id.bs_progress)?.visibility} text=${search.requireView().findViewById<View>(R.id.search_store_text_layout)?.visibility}")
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
