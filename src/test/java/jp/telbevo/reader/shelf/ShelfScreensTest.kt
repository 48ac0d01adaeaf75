/*
 * Drives the running shelf to the screens its bar items open and checks where each one lands.
 * Every test starts from shelf(), which goes through startShelf and then waits for the start sync.
 * The sync's end refreshes the shelf, so a screen opened before it would be refreshed unbuilt. The
 * tests act as a user would, through clicks, touch events and dialog buttons. They reach views
 * with find, a depth-first search of the view tree, and advance the looper's clock with idle
 * between steps so that posted work runs.
 */
package jp.telbevo.reader.shelf

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import android.widget.TextView
import app.shelf2.SearchShelfFragment
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.store.StoreServer

/** The screens a shelf bar item opens, reached from the running shelf (a trial user after the welcome). */
@RunWith(RobolectricTestRunner::class)
class ShelfScreensTest : RealServicesTest() {

    /**
     * The wait for the start sync sits inside the helper so that no test opens a screen which the
     * sync's refresh would then rebuild.
     */
    private fun shelf(): BSFragmentComposeActivity = startShelf().get().also { untilStartSyncEnds() }

    /** Taps the row that shows the text, as a finger would. */
    private fun tapText(root: View, text: String) {
        // The !! fails here if no TextView shows the text. The loop then climbs from the label to
        // its nearest clickable ancestor, because a list row takes the click on the row rather
        // than on its label.
        var v: View? = find(root) { it is TextView && it.text.toString() == text }!!
        while (v != null && !v.isClickable) v = v.parent as? View
        // The !! fails if no view up to the root is clickable.
        v!!.performClick()
    }

    /**
     * Pre-order search: the view is tested before its children, and the first match in child order
     * wins. Returns null when nothing in the subtree matches.
     */
    private fun find(v: View, p: (View) -> Boolean): View? {
        if (p(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), p)?.let { return it }
        return null
    }

    @Test
    fun theStartsOpenIsRecordedInAnalytics() {
        // Making the FA tag loggable at VERBOSE lets ShadowLog keep the messages written under it.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        StoreServer.start()
        installApp()
        // the bootstrap, as the splash starts it: it attaches the app's analytics and logs the open
        Robolectric.buildActivity(MainProcessComposeActivity::class.java).setup().windowFocusChanged(true)
        // The event is polled rather than checked once: up to 50 rounds of 100 ms looper time plus
        // 100 ms real sleep, about ten seconds, for work done on other threads.
        val opened = { ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("Logging event: origin=app,name=open,") } }
        repeat(50) { if (!opened()) { idle(100); Thread.sleep(100) } }
        assertTrue(opened())
    }

    @Test
    fun settingsStorageListAndSettingsAreLeftWithBack() {
        val a = shelf()
        a.showSettingView()
        val intent = shadowOf(a).nextStartedActivity
        // Robolectric only records startActivity, so the recorded intent is replayed into a new
        // controller to create the settings screen.
        val settings = Robolectric.buildActivity(BSShelfDetailConfigComposeActivity::class.java, intent).setup().get()
        idle(1000)
        val config = settings.mBSShelfDetailConfigFragmentInstance
        // Scrolling first puts the storage row in the list, so its TextView exists for tapText to
        // find.
        config.scrollToPreference(config.mPrefSaveLoc)
        idle(500)
        tapText(settings.window.decorView, config.mPrefSaveLoc.title.toString())
        idle(500)
        assertEquals(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_SAVE_LOC, settings.mConfigViewMode)
        // The first back only leaves the storage list for the settings; the second finishes the
        // activity with the unchanged result.
        settings.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertEquals(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_CONFIG, settings.mConfigViewMode)
        settings.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertTrue(settings.isFinishing)
        assertEquals(BSShelfDetailConfigActivity.NEW_IND_UNCHANGED, shadowOf(settings).resultIntent.getIntExtra(BSShelfDetailConfigActivity.NEW_IND_RESULT, -1))
    }

    @Test
    fun homeSeeMoreOpensTheShelfSearchForATrialUser() {
        val a = shelf()
        a.goToSearchFragmentForLatestBooks()
        idle(1000)
        // The cast fails unless the current fragment is a SearchShelfFragment.
        assertEquals(SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF, (a.getCurFragment() as SearchShelfFragment).getActiveTab())
    }

    @Test
    fun subMenuLicenceRowOpensTheTermsPage() {
        val a = shelf()
        a.goToSubMenu()
        idle(1000)
        // under the top app bar the list shows two rows: it is scrolled to the licence row, as a finger would
        (find(a.window.decorView) { it.id == R.id.submenu_config_list } as ListView).setSelection(2)
        idle(500)
        val row = find(a.window.decorView) { it is TextView && it.text == a.getString(R.string.license) }!!
        // The tap lands at the row's centre in window coordinates, as a down at time 0 and an up
        // at time 10, so the list handles a real touch.
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val x = at[0] + row.width / 2f
        val y = at[1] + row.height / 2f
        val root = a.window.decorView
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idle(1000)
        assertEquals("https://store.example/page/index/id/terms", shadowOf(a).nextStartedActivity.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun listModeChosenInTheViewDialog() {
        val a = shelf()
        a.showViewChangeListDialog()
        idle(500)
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        // Picks the other of the two rows: a checked position of 0 gives 1, and 1 gives 0.
        val pick = 1 - list.checkedItemPosition
        list.performItemClick(list.getChildAt(pick), pick, pick.toLong())
        // button1 is the dialog's positive button.
        find(ShadowDialog.getLatestDialog().window!!.decorView) { it.id == android.R.id.button1 }!!.performClick()
        // each shelf page reloads its books on its own thread, then shows them as a list
        assertTrue(until { a.supportFragmentManager.fragments.filterIsInstance<AbstractBSMainFragment>().all { it.view == null || it.getList()!!.visibility == View.VISIBLE } })
        assertEquals(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, a.getViewMode())
    }

    @Test
    fun aShelfIsCreatedFromTheAddShelfPage() {
        val a = shelf()
        // the user swipes to the last page, the add-shelf page, and touches its button
        val pager = a.findViewById<ViewPager>(R.id.shelfPager)!!
        // count - 1 is the last page; with four pages that is index 3.
        pager.currentItem = pager.adapter!!.count - 1
        idle(1000)
        a.getCurFragment()!!.requireView().findViewById<View>(R.id.EmptyButton)!!.performClick()
        idle(500)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        (find(dialog) { it is EditText } as EditText).setText("小説")
        find(dialog) { it.id == android.R.id.button1 }!!.performClick()
        idle(1000)
        // The check reads the shelf list held by ShelfInfo rather than the UI.
        assertTrue(ShelfInfo.getInstance().getUserShelfList().any { it.shelfName == "小説" })
    }
}
