/*
 * Drives the shelf screen BSFragmentComposeActivity through its Compose top app bar the way a user
 * would, on the services RealServicesTest provides. shelf() starts the activity with a fresh Koin
 * and a bound sync service, waits for the start sync, and can make the user a member by writing
 * the user id the app keeps and then swiping pages so the home puts its bar again. touch() looks
 * for a clickable, enabled semantics node by its text or description across every Compose root of
 * the activity's windows, popups included, and clicks it; overflow() chains two touches. Tests
 * then check the fragment shown, the next started activity, a dialog or view contents, and signOut
 * resets the static account and the stored user id after each one.
 */
package jp.telbevo.reader.shelf

import android.content.ContextWrapper
import android.content.DialogInterface
import app.shelf.sampleshelf.EditableSampleShelfFragment
import app.trailing.ItemId
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.prefs.AccountInfo
import app.storage.CommonEnvironment
import app.storage.ShelfBookRows
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import app.bookmarkshelf.BookmarkShelfScreen
import app.shelf2.SearchShelfFragment
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import home.HomeMainFragment
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.data.local.AccountLocalDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.context.GlobalContext
import app.appbar.ComposeActivityBinding
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import app.di2.AppKoinInitializer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import shelf.submenu.ShelfSubMenuScreen
import stubs.store.StoreServer
import topbar.TopBarItem
import java.net.ServerSocket

/**
 * The shelf's top app bar, drawn and touched as a user does, from the running shelf. The member's
 * test runs last, after the trial shelf's.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class TopAppBarJobsTest : RealServicesTest() {

    /**
     * bootstrap runs before the activity is built and settle runs after it. The controller is kept
     * in shown so a test can replay the activity's lifecycle.
     */
    private fun shelf(member: Boolean = false): BSFragmentComposeActivity {
        val activity = startShelf(bootstrap = {
            AccountInfo.INSTANCE.loaded = false // a trial start (an earlier test's member stays in the static)
            // a fresh Koin for this application: an earlier test's singletons would hold its pages
            stopKoin()
            startKoin { AppKoinInitializer(RuntimeEnvironment.getApplication(), 1).invoke(this) }
            // the start's bind of the store's sync service, which the shelf's start sync asks (unbound, it never ends)
            CommonEnvironment.initialize(RuntimeEnvironment.getApplication()); idle(100)
        }, settle = {
            // the start's sync runs on its own threads; its end puts the hidden sample shelf's bar too
            repeat(30) { idle(100); Thread.sleep(100) }
        }).also { shown = it }.get()
        // Kept for roots(), which picks the windows that belong to this activity.
        this.activity = activity
        if (member) {
            // the signed-in state the app keeps (the stand-in refuses sign-in), set on the shelf
            // already running: a member's start syncs, which needs the store's own auth key
            AccountInfo.INSTANCE.userId = "12345678"
            // Removing the key first and then putting it makes the stored id a change even when
            // the same value was already there, so listeners on the preference see it.
            GlobalContext.get().get<AccountLocalDataSource>().prefs.apply { edit().remove("store_userid").commit(); edit().putString("store_userid", "12345678").commit() }
            // Three seconds of looper time for the member's sync to run on the shelf that is
            // already up.
            idle(3000)
            // the member swipes to the next shelf and back: the home puts its bar again
            activity.findViewById<ViewPager>(R.id.shelfPager)!!.apply { currentItem += 1; idle(1000); currentItem -= 1 }
            idle(1000)
        }
        return activity
    }

    private lateinit var activity: BSFragmentComposeActivity
    private lateinit var shown: ActivityController<BSFragmentComposeActivity>

    /** The Compose roots of the shelf's window and of its windows (the bar's overflow menu popup). */
    private fun roots(): List<RootForTest> {
        // WindowManagerGlobal is a hidden platform class. Its mViews list holds the root view of
        // every window attached in the process, including popup windows, which the activity's own
        // view tree does not contain.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        // A window belongs to the shelf when it is the activity's decor view or when its context,
        // unwrapped through ContextWrapper base contexts, reaches the activity. The sequence ends
        // at the first context that is not a wrapper.
        fun ofShelf(v: View) = v === activity.window.decorView ||
            generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        // Depth first; a RootForTest is a Compose host, so its children are not searched further.
        fun walk(v: View): List<RootForTest> = when (v) {
            is RootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return views.filterIsInstance<View>().filter(::ofShelf).flatMap(::walk)
    }

    /**
     * True when the node's merged text or its content description equals label exactly; orEmpty
     * covers nodes that have neither.
     */
    private fun SemanticsNode.shows(label: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)

    /**
     * Touches the bar control that shows [label] (its text or its icon's description) once it is
     * enabled (the bar disables sync-gated items while a sync runs), then runs
     * [tasks] main looper tasks one by one: an open menu popup polls its place on every frame, so
     * idling for a time never ends while it shows.
     */
    private fun touch(label: String, tasks: Int = 0) {
        // With tasks at 0 the looper idles for 500 ms. Otherwise it runs exactly that many queued
        // tasks, which still ends while a popup keeps posting frames.
        val step = { if (tasks == 0) idle(500) else repeat(tasks) { shadowOf(Looper.getMainLooper()).runOneTask() } }
        var nodes = emptyList<SemanticsNode>()
        // the bar shows a page's items once the page has put them
        repeat(10) {
            // Layout is forced first so the semantics tree reflects the latest recomposition.
            // Merged nodes give a button the text of its child.
            nodes = roots().flatMap { root ->
                root.measureAndLayoutForTest()
                root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            }
            // Only the first match is clicked. A node that has an OnClick but is Disabled, or that
            // has the label but no click action, is passed over until a later round.
            nodes.firstOrNull { it.shows(label) && it.config.getOrNull(SemanticsActions.OnClick) != null && SemanticsProperties.Disabled !in it.config }?.let { node ->
                node.config[SemanticsActions.OnClick].action!!.invoke()
                step()
                // A non-local return: repeat and let are inline, so this leaves touch itself.
                return
            }
            step()
        }
        // After ten rounds without a match, the failure lists every node's text and description,
        // to show what the bar held.
        throw AssertionError("no control '$label' in " + nodes.map {
            it.config.getOrNull(SemanticsProperties.Text).orEmpty() + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        })
    }

    /** Opens the bar's overflow menu and touches its row [label]. */
    private fun BSFragmentComposeActivity.overflow(label: Int) {
        // Task counts are used rather than time: 50 tasks for the popup to open, then 300 for the
        // row's action to run.
        touch(getString(R.string.top_bar_more), 50)
        touch(getString(label), 300)
    }

    /**
     * nextStartedActivity removes the oldest intent started since the last call, so each call
     * consumes one; it returns null when none is left.
     */
    private fun BSFragmentComposeActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun homeSearchIconOpensTheSearchThatFindsTheStoreTitles() {
        val a = shelf()
        touch(a.getString(R.string.menu_search))
        // The cast fails the test if the search icon did not bring SearchShelfFragment to the
        // front.
        val view = (a.getCurFragment() as SearchShelfFragment).requireView()
        val list = view.findViewById<ListView>(R.id.search_store_list)!!
        /** Types [keyword] in the search bar and sends it as the keyboard's search key does. */
        fun search(keyword: String) {
            view.findViewById<EditText>(R.id.search_edit)!!.apply { setText(keyword); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            repeat(20) { idle(100); Thread.sleep(100) }
        }
        // two titles of the stand-in's catalogue hold the word, one row each, with their names shown
        search("スタンドイン")
        // The count comes from the adapter, while the title check reads the row view as laid out.
        assertEquals(2, list.adapter.count)
        val title = list.getChildAt(0).findViewById<TextView>(R.id.bookshelf_booklist_book_title)!!
        assertEquals("スタンドイン文庫", title.text.toString())
        // A width at least as large as the measured text width means the title is drawn unclipped.
        assertTrue(list.isShown && title.width >= title.paint.measureText("スタンドイン文庫"))
        search("zzzz")
        // A keyword that matches nothing empties the list.
        assertEquals(0, list.adapter.count)
        // an empty keyword shows the store tab's text instead of the list
        search("")
        assertTrue(view.findViewById<View>(R.id.search_store_text_layout)!!.isShown)
    }

    @Test
    fun homeSearchTellsOfAStoreItCannotReach() {
        // the bootstrap that started the shelf stays under it (else the shelf restarts from the splash)
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        try {
            val a = shelf()
            touch(a.getString(R.string.menu_search))
            // no connection: the store's requests are refused
            StoreServer.start().stop()
            System.setProperty("https.proxyHost", "127.0.0.1")
            // ServerSocket(0) takes a free port and use closes it at once, so HTTPS sent through a
            // proxy on that port finds nothing listening and fails.
            System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
            (a.getCurFragment() as SearchShelfFragment).requireView().findViewById<EditText>(R.id.search_edit)!!
                .apply { setText("スタンドイン"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            repeat(20) { idle(100); Thread.sleep(100) }
            // The refused request surfaces as an AlertDialog titled with the network error string.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
            assertTrue(dialog.isShowing)
            assertEquals(a.getString(R.string.network_error_title), shadowOf(dialog).title)
        } finally {
            // Removed in finally so a failing test does not leave the bootstrap's name behind for
            // later tests.
            MainApplication.activityNames.remove(MainProcessComposeActivity::class.java.name)
        }
    }

    @Test
    fun defaultShelfCellShowsTheCoverOfItsBook() {
        val a = shelf()
        // volume 2: the start's sync has put volume 1's row in the database
        ShelfBookRows.putStoreBookOnDefaultShelf("1000", "スタンドイン文庫", "L10002", "002")
        // the user swipes to the default shelf and pulls it to refresh
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 2
        idle(1500)
        // onRefresh is what the pull gesture calls. The shelf then reloads its rows off the main
        // thread, so the loop below also sleeps in real time.
        a.getCurFragment()!!.onRefresh()
        repeat(10) { idle(100); Thread.sleep(100) }
        val grid = a.getCurFragment()!!.requireView().findViewById<GridView>(R.id.shelf_gridview)!!
        val cover = grid.getChildAt(0).findViewById<View>(R.id.thumbnail)!!
        // A cover that is shown with a nonzero size means the cell's image view was laid out.
        assertTrue(cover.isShown && cover.width > 0 && cover.height > 0)
    }

    @Test
    fun homeSearchPageBackIconReturnsToTheHome() {
        val a = shelf()
        touch(a.getString(R.string.menu_search))
        touch(a.getString(R.string.back))
        // Back returns to HomeMainFragment, the page the search was opened from.
        assertTrue(a.getCurFragment() is HomeMainFragment)
    }

    @Test
    fun backFromTheFreeBookInstructionsShowsTheGuidesOwnBar() {
        val a = shelf()
        a.goToBeginnerGuide()
        idle(1000)
        a.findViewById<View>(R.id.btn_show_free_books)!!.performClick()
        idle(1000)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        // The title in the bar's state, not the fragment shown, is what proves the guide's own bar
        // came back.
        assertEquals(R.string.screens_beginner_guide_title, (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state.value?.titleRes)
    }

    @Test
    fun memberFreeTitleListShowsItsOwnBarAndBackTheHomes() {
        val a = shelf(member = true)
        val bar = (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state
        // The item ids of the bar's current state; each item is a TopBarItem.
        fun items() = bar.value!!.items.map { (it as TopBarItem).item.id }
        // what a free title's cover on the home opens
        a.openFreeBookListFragment("1100", "スタンドイン漫画")
        idle(1000)
        // The free-title list's bar has a list-view item and no sync item; back then restores the
        // home's sync item and drops the list-view item.
        assertTrue(ItemId.ListView in items() && ItemId.Sync !in items())
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        assertTrue(ItemId.Sync in items() && ItemId.ListView !in items())
    }

    @Test
    fun freeTitleListSearchIconOpensTheSearchAndBackTheList() {
        val a = shelf()
        a.openFreeBookListFragment("1100", "スタンドイン漫画")
        idle(1000)
        touch(a.getString(R.string.menu_search))
        assertTrue(a.getCurFragment() is SearchShelfFragment)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        // Back from the search returns to the free-title list, not to the home.
        assertTrue(a.getCurFragment() is shelf.FreeBookListFragment)
    }

    @Test
    fun freeTitleListLoginIconOpensTheLoginPageOnceAndBackTheList() {
        // the bootstrap that started the shelf stays under it (else the shelf restarts from the splash)
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        val a = shelf()
        a.openFreeBookListFragment("1100", "スタンドイン漫画")
        idle(1000)
        touch(a.getString(R.string.menu_login))
        // started() consumes this intent, so the null check after the restart sees only what the
        // restart itself started.
        assertEquals(LoginWebComposeActivity::class.java.name, a.started().component!!.className)
        // back from the login page: the shelf is started again and shows the list, nothing opened
        shown.pause().stop().restart().resume()
        idle(1000)
        // Coming back must not start the login page again by itself.
        assertEquals(null, a.started())
        assertTrue(a.getCurFragment() is shelf.FreeBookListFragment)
        touch(a.getString(R.string.menu_login))
        // A second touch still opens the login page.
        assertEquals(LoginWebComposeActivity::class.java.name, a.started().component!!.className)
    }

    @Test
    fun homeLoginItemOpensTheLoginPageForATrialUser() {
        val a = shelf()
        touch(a.getString(R.string.menu_login))
        assertEquals(LoginWebComposeActivity::class.java.name, a.started().component!!.className)
    }

    @Test
    fun memberHomeBarItemsOpenTheirPages() {
        val a = shelf(member = true)
        a.overflow(R.string.dialog_btn_settings)
        // Each started() consumes one intent, so each assertion sees the page opened by the touch
        // just before it.
        assertEquals(BSShelfDetailConfigComposeActivity::class.java.name, a.started().component!!.className)
        a.overflow(R.string.store_title)
        assertEquals(WebPageViewComposeActivity::class.java.name, a.started().component!!.className)
        // Logout is a direct bar control, not an overflow row, and it leads to the login page.
        touch(a.getString(R.string.text_logout))
        assertEquals(LoginWebComposeActivity::class.java.name, a.started().component!!.className)
        a.overflow(R.string.help)
        assertTrue(a.getCurFragment() is ShelfSubMenuScreen)
        // Back from the help menu returns to the home before the next overflow.
        a.onBackKeyPressed()
        idle(1000)
        // ダウンロード lists a bought volume whose download has ended, as the download leaves it
        val db = app.storage.BookDatabase.getInstance().getDatabase()
        ShelfBookRows.putStoreBookOnDefaultShelf("9200", "落手本", "L92001")
        // Marks the volume as downloaded directly in the table, so the download list has a row
        // without a real download.
        db.execSQL("UPDATE book_title_volume SET download_status = ?, downloaded_size = 1024 WHERE title_id = '9200'", arrayOf("STATUS_DOWNLOAD_COMPLETE"))
        a.overflow(R.string.menu_download)
        repeat(10) { idle(100); Thread.sleep(100) }
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(R.id.downloaded_books_list)!!
        // The first row's title text is checked whole, with the name and the number together.
        assertEquals("落手本 1", list.getChildAt(0).findViewById<TextView>(R.id.download_view_book_title)!!.text.toString())
        // the database outlives the test (a singleton)
        db.execSQL("DELETE FROM book_shelf_relation WHERE title_id = '9200'")
        db.execSQL("DELETE FROM book_title_volume WHERE title_id = '9200'")
    }

    @Test
    fun keepBookmarkItemOpensTheBookmarkShelf() {
        val a = shelf()
        a.goToKeepFragment()
        idle(1000)
        a.overflow(R.string.keep_menu_bookmark)
        assertTrue(a.getCurFragment() is BookmarkShelfScreen)
    }

    @Test
    fun sampleShelfShopButtonOpensTheStoresTop() {
        // the bootstrap hands over to the shelf, as at every start (both its steps have reported)
        Robolectric.buildActivity(MainProcessComposeActivity::class.java).get().mainHandler.apply { sendEmptyMessage(1); sendEmptyMessage(2) }
        val a = shelf()
        // the user swipes to the first shelf, the sample shelf, empty for a new user
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 0
        idle(1000)
        // The empty shelf's button is the shop button that leads to the store.
        a.getCurFragment()!!.requireView().findViewById<View>(R.id.emptyButton)!!.performClick()
        val store = a.started()
        assertEquals(WebPageViewComposeActivity::class.java.name, store.component!!.className)
        // The store page receives its address in the Extra_WebPageView_Url extra.
        assertEquals("https://store.example/", store.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun aStoreSearchResultOpensItsMenu() {
        val a = shelf()
        touch(a.getString(R.string.menu_search))
        val view = (a.getCurFragment() as SearchShelfFragment).requireView()
        view.findViewById<EditText>(R.id.search_edit)!!.apply { setText("スタンドイン"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        repeat(20) { idle(100); Thread.sleep(100) }
        // the user touches the one-volume title
        val list = view.findViewById<ListView>(R.id.search_store_list)!!
        // Child 1 is the second row shown.
        list.getChildAt(1).performClick()
        idle(500)
        val menu = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(menu.isShowing)
        // The menu's title is the name of the touched title, and its list holds at least one item.
        assertEquals("スタンドイン漫画", shadowOf(menu).title)
        assertTrue((menu.findViewById<ListView>(R.id.contents_menu_resource_listview)!!).adapter.count > 0)
    }

    @Test
    fun sampleShelfViewItemShowsTheShelvesAsLists() {
        val a = shelf(member = true)
        ShelfBookRows.putStoreBookOnDefaultShelf("9600", "一覧", "L96001")
        val pager = a.findViewById<ViewPager>(R.id.shelfPager)!!
        pager.currentItem = 0
        idle(1000)
        /** Picks row [which] of the view type dialog shown and presses OK. */
        fun choose(which: Int) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
            // clickOnItem only selects the row; the positive button then applies it.
            shadowOf(dialog).clickOnItem(which)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(1000)
        }
        // the bar's 表示切り替え, as its tap reaches the shown page's view model
        (a.getCurFragment() as EditableSampleShelfFragment).viewModel.onItemSelected(ItemId.ViewItem)
        idle(500)
        // Row 1 chooses list mode; row 0, used at the end, is the shelf view.
        choose(1)
        assertEquals(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, a.getViewMode())
        // the default shelf lists its book with its title drawn
        pager.currentItem = 2
        idle(1500)
        a.getCurFragment()!!.onRefresh()
        repeat(10) { idle(100); Thread.sleep(100) }
        // Every view under v, v first, depth first.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // first throws, failing the test, if no text view with id textView starts with the title.
        val title = all(a.getCurFragment()!!.requireView()).filterIsInstance<TextView>().first { it.id == R.id.textView && it.text.startsWith("一覧") }
        assertTrue(title.isShown && title.width >= title.paint.measureText(title.text.toString()))
        // back to the shelf view: the choice is kept
        a.showViewChangeListDialog()
        // Row 0 goes back to the shelf view; its result is not asserted.
        choose(0)
    }

    @After
    fun signOut() {
        // the account and its preference outlive the test (static, and Koin's single)
        AccountInfo.INSTANCE.apply { userId = ""; loaded = false }
        // Removing a name that was never added changes nothing, so this serves tests that did not
        // add it as well.
        MainApplication.activityNames.remove(MainProcessComposeActivity::class.java.name)
        // getOrNull and the safe calls skip the preference when Koin was never started.
        GlobalContext.getOrNull()?.get<AccountLocalDataSource>()?.prefs?.edit()?.remove("store_userid")?.commit()
    }
}
