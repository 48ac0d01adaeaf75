/*
 * Runs the shelf activity end to end under Robolectric, with the app's real services bound through
 * RealServicesTest, and works it as a user would: touches dispatched through views or the window,
 * clicks on the top bar's Compose semantics nodes, dialog answers and back keys. Every test starts
 * through shelf, which clears the static book database and environment first and lets the test
 * write its own rows in the data block. Waiting is done with repeated idle and sleep, or with
 * until around a condition that background threads make true. Sign-in is set by writing the
 * account state directly, and signOut undoes it after each test together with the real-animation
 * switch.
 */
package jp.telbevo.reader.shelf

import android.content.ClipboardManager
import android.os.AsyncTask
import android.os.Environment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ListView
import app.shelf.group.GroupShelfFragment
import app.shelf2.SearchShelfFragment
import app.appbar.ComposeActivityBinding
import org.koin.android.scope.AndroidScopeComponent
import topbar.TopBarItem
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.prefs.AccountInfo
import app.storage.AccessErrorHandler
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import org.robolectric.RuntimeEnvironment
import app.storage.ShelfBookRows
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.shelfedit.ShelfEditSubFragment
import app.shelf.group.DownloadMenuUiState
import app.shelf.group.GroupViewSyncFragment
import unpurchasedsequel.UnPurchasedSequelSeeMoreFragment
import app.storage.BookshelfQuery
import bookshelf.DefaultShelfView
import shelf.ui.UserShelfHostFragment
import jp.telbevo.reader.data.local.AccountLocalDataSource
import jp.telbevo.reader.model.BookShelfModel
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import org.junit.After
import org.robolectric.Robolectric
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import jp.telbevo.reader.util.web.WebViewSettings
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowStatFs
import stubs.store.StoreServer
import java.net.ServerSocket
import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.startup.ShelfOrigin
import freereadseemore.FreeReadBookSeeMoreScreen
import app.onboarding.freebookinstruction.FreeBookInstructionView
import app.trailing.ItemId
import app.trailing.EnterEditModeItemId
import edithome.ui.ShelfEditHomeFragment
import jp.telbevo.reader.R
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/** The shelf's own screens, reached from the running shelf (a trial user after the welcome). */
@RunWith(RobolectricTestRunner::class)
class ShelfJobsTest : RealServicesTest() {

    /** Each test's start is the app's first (the shelf database and the managers that start it are static: they held an earlier test's rows). */
    private fun shelf(intent: Intent? = null, data: () -> Unit = {}) = startShelf(intent, bootstrap = {
        BookDatabase.instance = null; BookDatabase.dbHelper = null; CommonEnvironment.instance = null
        CommonEnvironment.initialize(RuntimeEnvironment.getApplication()); idle(100)
    }, data = data).also { shown = it }.get().also { untilStartSyncEnds() }

    /**
     * The controller of the shelf the last shelf call started, kept so a test can drive its life
     * cycle, such as pause and resume; being lateinit, reading it before any start throws.
     */
    private lateinit var shown: ActivityController<BSFragmentComposeActivity>

    /**
     * Finds the view by id on the shelf activity, failing with a NullPointerException when it is
     * absent, clicks it and waits a second so what the click posts can run.
     */
    private fun BSFragmentComposeActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle(1000)
    }

    /** The texts the current screen shows. */
    private fun BSFragmentComposeActivity.texts(v: View = getCurFragment()!!.requireView()): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun homeFreeSectionsShowTheStoreFreeTitles() {
        val a = shelf()
        // The assertion holds once the free title shows among the current page's texts within the
        // time until allows.
        assertTrue(until { "スタンドイン文庫" in a.texts() })
        // no section title reads as a resource name (lower-case words, as "prime free title" did)
        assertTrue(a.texts().none { Regex("[a-z]+( [a-z]+)+").matches(it) })
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the list shows both rows, each a cover with its mark and texts under it
    fun homeFreeRowsSeeMoreLinkListsTheRowsFreeTitlesWhoseRowOpensItsTitle() {
        val a = shelf()
        until { "スタンドイン文庫" in a.texts() }
        // the user scrolls the home down to the popular free manga and touches its もっと見る
        val home = a.getCurFragment()!!.requireView().findViewById<RecyclerView>(R.id.contents_shelf_list_view)!!
        // Scrolls the home list one position at a time and, after each, walks its view tree level
        // by level for a shown see-more link; generateSequence ends at the first level with no
        // children, and firstNotNullOf fails the test when no position shows the link.
        val link = (0 until home.adapter!!.itemCount).firstNotNullOf { i ->
            home.scrollToPosition(i)
            idle(300)
            generateSequence(listOf<View>(home)) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
                .flatten().firstOrNull { it.id == R.id.txt_view_more_free_book && it.isShown }
        } as TextView
        // The label and a width above zero show the link is laid out to be read and touched, not
        // only present in the tree.
        assertEquals(a.getString(R.string.home_view_more), link.text.toString())
        assertTrue(link.width > 0)
        link.performClick()
        idle(1000)
        assertTrue(a.getCurFragment() is FreeReadBookSeeMoreScreen)
        // the popular block's free titles (book_free_reading, the female row's home 10 over the male row's 11) are listed with their volume
        assertTrue(until { "スタンドイン漫画" in a.texts() && "スタンドイン文庫" in a.texts() && "1巻" in a.texts() })
        // the user touches the row of スタンドイン漫画: its title's free volumes open, as its cover's touch on the home opens them
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(android.R.id.list)!!
        // The first visible row whose own texts hold the title; first throws when no such row is
        // laid out.
        val row = (0 until list.childCount).map(list::getChildAt).first { "スタンドイン漫画" in a.texts(it) }
        // A touch at the row's centre, in the row's own coordinates, goes through the list's touch
        // handling as a finger's would.
        tap(row, row.width / 2f, row.height / 2f)
        assertTrue(a.getCurFragment() is FreeReadBookListFragment)
        // The free book list names the title with its volume number.
        assertTrue(until { "スタンドイン漫画 1" in a.texts() })
    }

    @Test
    fun theSeeMoresTitleSortTabReordersItsRowsByTitle() {
        val a = shelf()
        until { "スタンドイン文庫" in a.texts() }
        a.openFreeBookSeeMoreFragment(11)
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(android.R.id.list)!!
        // Reads titles from the adapter rather than the child views, so rows outside the screen
        // count too; items that are not BookTitleModelSmall are skipped.
        fun order() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? BookTitleModelSmall)?.title }
        // Before any sort, the rows keep the order the home rows gave them.
        assertTrue(until { order() == listOf("スタンドイン漫画", "スタンドイン文庫") })
        // a finger on the sort bar's tab that reads タイトル: the home rows stay and follow their titles
        a.touchSortTab("タイトル")
        // The same two titles in title order: the sort reorders the rows without dropping one.
        assertTrue(until { order() == listOf("スタンドイン文庫", "スタンドイン漫画") })
    }

    @Test
    fun beginnerGuideCopiesTheStoreUrlAndOpensTheFreeBookInstructions() {
        val a = shelf()
        idle(3000)
        a.goToBeginnerGuide()
        idle(1000)
        a.click(R.id.btn_copy_store_url)
        // primaryClip is non-null only if the button copied something, and its first item must be
        // exactly the resource's text.
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(a.getString(R.string.beginner_guide_store_url), clip.getItemAt(0).text)
        a.click(R.id.btn_show_free_books)
        // The instructions button replaces the current fragment with the free book instructions.
        assertTrue(a.getCurFragment() is FreeBookInstructionView)
        // the free-book list shows the store's free title
        assertTrue(until { "スタンドイン漫画" in a.texts() })
    }

    @Test
    fun aPushedPageOpensInTheStore() {
        val url = "https://store.example/product/1000/2"
        // the bootstrap that started the shelf stays under it
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        try {
            // The extras name the store as the page to open and the address to show there.
            val a = shelf(Intent().putExtra("primary_page", ShelfOrigin.STORE).putExtra("Extra_WebPageView_Url", url))
            // nextStartedActivity gives null once no started activity remains, which ends the
            // sequence; first skips other activities started meanwhile and fails when none targets
            // the web page activity.
            val next = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component?.className == WebPageViewComposeActivity::class.java.name }
            assertEquals(url, next.getStringExtra("Extra_WebPageView_Url"))
        } finally {
            // Removed in finally, so later tests do not see the bootstrap listed even after a
            // failed assertion.
            MainApplication.activityNames.remove(MainProcessComposeActivity::class.java.name)
        }
    }

    @Test
    fun subMenuRegisterOpensTheMemberInputPage() {
        val a = shelf()
        a.goToSubMenu()
        idle(1000)
        a.click(R.id.button_register)
        // The register button starts a new activity rather than showing a fragment, so the shadow
        // records it.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebPageViewComposeActivity::class.java.name, next.component!!.className)
        // The address must be exactly the member input page.
        assertEquals("https://store.example/member/input", next.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun homeEditAndShelfManagementScreensOpenOnTheShelf() {
        val a = shelf()
        // The three pages open one after another from whatever page is current, each replacing the
        // last, with no back in between.
        a.openShelfSelectFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is ShelfSelectFragment)
        a.goToKeepFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is KeepFragment)
        a.goToEditHomeFragment()
        idle(1000)
        assertTrue(a.getCurFragment() is ShelfEditHomeFragment)
    }

    @Test
    fun theKeepBoxsRowsSpanItsListWithTheCheckBoxBesideTheTitle() {
        val a = shelf {
            // The book is stored with a title id, a title and a contents id; the row below is
            // found by its title and volume.
            ShelfBookRows.putStoreBookOnDefaultShelf("9500", "保管本", "L95001")
            // the book kept in the keep box (its keep flag)
            BookDatabase.getInstance().database.execSQL("UPDATE book_title_volume SET keep_flg = ? WHERE title_id = ?", arrayOf<Any>(1, "9500"))
        }
        a.goToKeepFragment()
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(R.id.keep_contents_list)!!
        // The list fills its rows after the fragment opens, so the test waits for the row with the
        // kept book's title and volume.
        assertTrue(until { (0 until list.childCount).any { "保管本 1" in a.texts(list.getChildAt(it)) } })
        val row = (0 until list.childCount).map(list::getChildAt).first { "保管本 1" in a.texts(it) }
        val title = row.findViewById<TextView>(R.id.BookListItemForEdit_BookTitle_HalfDisplay)!!
        val box = row.findViewById<CheckBox>(R.id.m_save_check)!!
        // The row spans the whole width of the list.
        assertEquals(list.width, row.width)
        // The title ends before the check box begins, so the two do not overlap.
        assertTrue(title.right <= box.left)
        // the keep box draws its own background (the home behind it does not show through)
        assertTrue(a.getCurFragment()!!.requireView().background != null)
    }

    @Test
    fun theKeepBoxsTitleSortTabReordersItsRowsByTitle() {
        val a = shelf {
            // two kept books: the box lists the later kept (か本) first, by its keep date
            for ((t, kana, kept) in listOf(Triple("9810", "あ", "20260101"), Triple("9820", "か", "20260201"))) {
                ShelfBookRows.putStoreBookOnDefaultShelf(t, "${kana}本", "L${t}1")
                // The keep flag, kana and keep date are written straight into the row the book was
                // stored in.
                BookDatabase.getInstance().database.execSQL("UPDATE book_title_volume SET keep_flg = ?, title_kana = ?, keep_date = ? WHERE title_id = ?", arrayOf<Any>(1, kana, kept, t))
            }
        }
        a.goToKeepFragment()
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(R.id.keep_contents_list)!!
        // Takes the texts ending in the volume suffix from the rows on screen, which are the two
        // kept books' title lines.
        fun order() = (0 until list.childCount).flatMap { a.texts(list.getChildAt(it)) }.filter { it.endsWith("本 1") }
        // Ordered first by keep date, the later one on top.
        assertTrue(until { order() == listOf("か本 1", "あ本 1") })
        // a finger on the sort bar's tab that reads タイトル: the rows follow their titles
        a.touchSortTab("タイトル")
        // After the title tab, the rows follow kana order.
        assertTrue(until { order() == listOf("あ本 1", "か本 1") })
    }

    @Test
    fun theDownloadedPageDrawsItsOwnBackground() {
        val a = shelf()
        a.openDownloadedBooksFragment()
        idle(1000)
        // The class is named in full because it is not imported.
        assertTrue(a.getCurFragment() is downloadedbooks.DownloadedBooksPage)
        assertTrue(a.getCurFragment()!!.requireView().background != null)
    }

    @Test
    fun thePagesLaidOverTheShelfDrawTheirOwnBackground() {
        // Two volumes of one title form a series group, which the group list and grid open; volume
        // numbers are zero-padded to three digits.
        val a = shelf { for (vol in 1..2) ShelfBookRows.putStoreBookOnDefaultShelf("9260", "叢書", "L9260$vol", "%03d".format(vol)) }
        val shelfId = BookDatabase.getInstance().getDefaultShelfId()
        // each page as its control opens it over the shelf (the free list, a series group's list and grid, the shelf
        // edit page from the selection, the bookmark shelf, customise home, the submenu and the free-book instructions)
        val opens = listOf<() -> Unit>({ a.openFreeBookListFragment("1000", "スタンドイン文庫") }, { a.goToGroupListFragment(shelfId, "9260") },
            { a.goToGroupGridFragment(shelfId, "9260") }, { a.openShelfSelectFragment(); idle(1000); a.goToShelfEditFragment("", 0, a.getCurFragment() as ShelfSelectFragment) },
            { a.goToBookmarkShelfFragment() }, { a.goToEditHomeFragment() }, { a.goToSubMenu() }, { a.goToBeginnerGuide(); idle(1000); a.click(R.id.btn_show_free_books) })
        // For each page: open it, check that it draws a background, go back to the home and record
        // the page's class name.
        val pages = opens.map { open ->
            open()
            idle(1000)
            val page = a.getCurFragment()!!
            // The page's class name is the failure message, so a failing page is named.
            assertTrue(page.javaClass.name, page.requireView().background != null)
            // Back is pressed until the home is current, so every page opens from the same place.
            while (a.getCurFragment() !is HomeFragment) { a.onBackKeyPressed(); idle(1000) }
            page.javaClass.simpleName
        }
        // The names also prove that each control opened the intended page, in the listed order.
        assertEquals(listOf("FreeBookListFragment", "GroupViewSyncFragment", "GroupShelfFragment", "ShelfEditSubFragment", "BookmarkShelfScreen",
            "ShelfEditHomeFragment", "ShelfSubMenuScreen", "FreeBookInstructionView"), pages)
    }

    @Test
    fun aSeriesGroupsGridTicksTheVolumesTouchedOrAllAfterEdit() {
        // Two volumes of one title make the first cell on the default shelf a series.
        val a = shelf { for (vol in 1..2) ShelfBookRows.putStoreBookOnDefaultShelf("9270", "選集", "L9270$vol", "%03d".format(vol)) }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(BookDatabase.getInstance().getDefaultShelfId())
        idle(1000)
        // A tap near the top-left of the first cover opens its group grid.
        tap(a.getCurFragment()!!.requireView().findViewById<GridView>(R.id.shelf_gridview)!!.getChildAt(0).findViewById(R.id.thumbnail)!!, 1f, 1f)
        val group = a.getCurFragment() as GroupShelfFragment
        // the bar's 編集, as its tap reaches the group's view model
        group.viewModel.onItemSelected(EnterEditModeItemId)
        idle(1000)
        assertTrue(group.isEdit())
        // the user touches the first volume's cover through the window: its box is ticked, a second touch unticks it
        val cell = group.requireView().findViewById<GridView>(R.id.group_grid_view)!!.getChildAt(0)
        // The cell's place in the window, so the touch below goes to the decor view and passes
        // through every layer above the cell as a finger's would.
        val at = IntArray(2).also(cell::getLocationInWindow)
        val touch = { tap(a.window.decorView, at[0] + cell.width / 2f, at[1] + cell.height / 2f) }
        // Ticked means both that the cell's box is checked and that the fragment holds one of the
        // two volumes in its check list.
        val ticked = { cell.findViewById<CheckBox>(R.id.grid_cell_checkBox)!!.isChecked && listOf("L92701", "L92702").any { group.indexOfCheckItem(it) >= 0 } }
        touch()
        assertTrue(ticked())
        touch()
        // The second touch reverses both: the box is clear and neither volume is held.
        assertTrue(!cell.findViewById<CheckBox>(R.id.grid_cell_checkBox)!!.isChecked && listOf("L92701", "L92702").none { group.indexOfCheckItem(it) >= 0 })
        // the title's back views (its click and touch listeners) lie over the title
        val title = group.requireView().findViewById<View>(R.id.group_title_text)!!
        // Each back view spans the title's full height.
        for (id in listOf(R.id.btn_title_back, R.id.group_title_back)) group.requireView().findViewById<View>(id)!!.let { assertTrue(it.top == title.top && it.bottom == title.bottom) }
        // a finger on the select bar's すべて選択 ticks both volumes (the selection runs on its own thread)
        a.touchSortTab(a.getString(R.string.menu_select_all))
        // Waited for, since the selection runs on its own thread.
        assertTrue(until { listOf("L92701", "L92702").all { group.indexOfCheckItem(it) >= 0 } })
    }

    @Test
    fun theHomesRecentlyAddedRowHasItsHeaderAboveItsCoversAndTheKeepBoxsTitlesReadOnTheirRows() {
        val a = shelf {
            ShelfBookRows.putStoreBookOnDefaultShelf("9280", "新刊", "L92801")
            ShelfBookRows.putStoreBookOnDefaultShelf("9290", "控え", "L92901")
            // The keep flag puts the second book in the keep box, where the colours of its row are
            // checked below.
            BookDatabase.getInstance().database.execSQL("UPDATE book_title_volume SET keep_flg = ? WHERE title_id = ?", arrayOf<Any>(1, "9290"))
        }
        // Signed in after the start, so the home below is a member's.
        signIn()
        // the member's home after its sync: the 最近追加した本 row's title and もっと見る stand on one line above its covers
        repeat(30) { idle(100); Thread.sleep(100) }
        (a.getCurFragment() as HomeFragment).updateDisplayNow()
        idle(1000)
        val home = a.getCurFragment()!!.requireView().findViewById<RecyclerView>(R.id.contents_shelf_list_view)!!
        // The row is found by the text of its category title; first fails when no laid-out row has
        // it.
        val row = (0 until home.childCount).map(home::getChildAt).first { it.findViewById<TextView>(R.id.txt_category_title)?.text?.toString() == "最近追加した本" }
        // Turns a view's window position and size into a Rect, so views under different parents
        // compare in one space.
        fun box(id: Int) = row.findViewById<View>(id)!!.let { v -> IntArray(2).also(v::getLocationInWindow).let { android.graphics.Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
        val (title, more, covers) = listOf(R.id.txt_category_title, R.id.txt_view_more_downloaded, R.id.grid_view_book).map(::box)
        // The title and the link both end above the covers, and the link starts right of the title
        // and above the title's bottom, so they share a line; the message prints the three
        // rectangles.
        assertTrue("$title $more $covers", title.bottom <= covers.top && more.bottom <= covers.top && more.left >= title.right && more.top < title.bottom)
        // the keep box's row: its title reads on the row's own background
        a.goToKeepFragment()
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(R.id.keep_contents_list)!!
        assertTrue(until { (0 until list.childCount).any { "控え 1" in a.texts(list.getChildAt(it)) } })
        val kept = (0 until list.childCount).map(list::getChildAt).first { "控え 1" in a.texts(it) }
        val text = kept.findViewById<TextView>(R.id.BookListItemForEdit_BookTitle_HalfDisplay)!!.currentTextColor
        // The title colour against the row's background colour must give a contrast ratio of at
        // least 4.5; the background must be a GradientDrawable with a colour set, or the cast or
        // !! fails.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(text, (kept.background as android.graphics.drawable.GradientDrawable).color!!.defaultColor) >= 4.5)
    }

    @Test
    fun theBookmarkShelfShowsSeveralBookmarkedBooksAtOnce() {
        val a = shelf {
            // two bought books, each with a bookmark as the viewer leaves it
            for (t in listOf("9600", "9700")) {
                ShelfBookRows.putStoreBookOnDefaultShelf(t, "栞本$t", "L${t}1")
                BookDatabase.getInstance().database.insertOrThrow("bookmarks", null, android.content.ContentValues().apply {
                    put("title_id", t); put("vol_no", "001"); put("contents_id", "L${t}1"); put("bookmark_name", "しおり"); put("lastupdate", "2026-01-10 10:00:00")
                })
            }
        }
        a.goToBookmarkShelfFragment()
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<ListView>(R.id.BookmarkBookListView)!!
        // Only rows with a cover are books, so other rows the list holds are not counted.
        fun books() = (0 until list.childCount).map(list::getChildAt).filter { it.findViewById<View>(R.id.book_thumb) != null }
        // Both books are listed at the same time.
        assertTrue(until { books().size == 2 })
        // both books' rows stand whole in the list, each cover sized as a shelf list row's
        assertTrue(books().all { it.bottom <= list.height })
    }

    /** The signed-in state the app keeps (the stand-in refuses sign-in), set on the running shelf. */
    private fun signIn() {
        // The user id is set in memory and in the stored preferences, so both the running shelf
        // and whatever reads the preference see a member; commit writes synchronously.
        AccountInfo.INSTANCE.userId = "12345678"
        GlobalContext.get().get<AccountLocalDataSource>().prefs.edit().putString("store_userid", "12345678").commit()
        idle(3000)
    }

    /**
     * Runs after every test, failed ones too, putting the account back to signed out and unloaded
     * so the next test starts as a trial user.
     */
    @After
    fun signOut() {
        AccountInfo.INSTANCE.apply { userId = ""; loaded = false }
        // getOrNull and the safe calls skip the preference when no Koin application is running, as
        // when a test failed before the shelf started.
        GlobalContext.getOrNull()?.get<AccountLocalDataSource>()?.prefs?.edit()?.remove("store_userid")?.commit()
        // Robolectric's reset leaves this switch as the last test set it
        ShadowView.setUseRealViewAnimations(false)
    }

    /** Touches the top app bar's control described [label], as a user does. */
    private fun BSFragmentComposeActivity.touchBar(label: String) {
        // Every view of the window, level by level; the sequence ends at the first level with no
        // children.
        val views = generateSequence(listOf(window.decorView)) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
        // Compose roots are measured and laid out first so their semantics are current. The first
        // merged node whose content description contains the label has its click action invoked
        // directly; first or !! fails when there is no such node or it has no action.
        views.flatten().filterIsInstance<RootForTest>().flatMap { it.measureAndLayoutForTest(); it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.config[SemanticsActions.OnClick].action!!.invoke()
        idle(1000)
    }

    /** A finger on the sort bar's tab that reads [word]. */
    private fun BSFragmentComposeActivity.touchSortTab(word: String) {
        // The first shown TextView whose text is exactly the word; first fails when none is shown.
        val tab = generateSequence(listOf(window.decorView)) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().first { it is TextView && it.text.toString() == word && it.isShown }
        val at = IntArray(2).also(tab::getLocationInWindow)
        // The tab's centre in window coordinates, touched on the decor view, so whatever lies over
        // the tab gets the touch first.
        tap(window.decorView, at[0] + tab.width / 2f, at[1] + tab.height / 2f)
    }

    /** Types [text] in the dialog shown, when given, and presses its positive button. */
    private fun answer(text: String? = null) {
        // The most recently shown dialog, of whatever kind.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search for the first EditText under a view.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        // Only when a text is given; with a text, a dialog that has no text field fails through
        // !!.
        text?.let { edit(root)!!.setText(it) }
        // button1 is the platform id of a dialog's positive button.
        root.findViewById<View>(android.R.id.button1)!!.performClick()
        idle(1000)
    }

    @Test
    fun sampleShelfIconOpensTheShelfSelectionWhoseBarEditsAndAddsShelves() {
        // A user shelf created in the data block, so the selection has one shelf to edit.
        val a = shelf { BookDatabase.getInstance().saveShelf(BookShelfModel().apply { setDefault(0); setShelfName("小説"); setIcon("shelf"); setHasLock(0); setUserListOrder(1) }, -1) }
        signIn()
        // Reads the shelf names afresh on each call, through the query the test names.
        val names = { BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK).map { it.shelfName } }
        // the member's start sync ends; the member swipes to the first shelf, the sample shelf, and touches its bar's shelf icon
        repeat(30) { idle(100); Thread.sleep(100) }
        // Page 0 of the pager is the sample shelf.
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 0
        idle(1000)
        a.touchBar(a.getString(R.string.shelf_action_item))
        assertTrue(a.getCurFragment() is ShelfSelectFragment)
        // the selection's 編集 opens the shelf edit screen: the row's rename icon, a new name and OK; its delete icon and 実行
        a.touchBar(a.getString(R.string.edit))
        // A lambda, so the first row of the edit list is looked up afresh each time the screen
        // shows.
        val row = { (a.getCurFragment() as ShelfEditSubFragment).requireView().findViewById<RecyclerView>(R.id.listF_users)!!.getChildAt(0) }
        row().findViewById<View>(R.id.modify_icon)!!.performClick()
        answer("文庫")
        // The rename reaches the database as soon as OK is pressed.
        assertEquals(listOf("文庫"), names())
        // back in the selection, its list shows the new name at once
        a.onBackKeyPressed()
        idle(1000)
        // The selection shows the new name without any refresh by the user.
        assertTrue("文庫" in a.texts() && "小説" !in a.texts())
        a.touchBar(a.getString(R.string.edit))
        row().findViewById<View>(R.id.delete_icon)!!.performClick()
        // No text: the delete confirmation needs only its positive button.
        answer()
        // the delete runs on its own thread; with the last shelf gone the edit screen closes
        repeat(10) { idle(100); Thread.sleep(100) }
        // The only user shelf is gone from the database.
        assertEquals(emptyList<String>(), names())
        // With no shelf left to edit, the edit screen has closed back to the selection.
        assertTrue(a.getCurFragment() is ShelfSelectFragment)
        assertTrue("文庫" !in a.texts())
        // 本棚追加 asks for a name and creates the shelf
        a.touchBar(a.getString(R.string.SELF_STR057))
        answer("マンガ")
        // The new shelf is stored under the typed name.
        assertEquals(listOf("マンガ"), names())
    }

    @Test
    fun backFromAShelfEditSearchThatMatchesNothingShowsTheShelfSelection() {
        val a = shelf { BookDatabase.getInstance().saveShelf(BookShelfModel().apply { setDefault(0); setShelfName("小説"); setIcon("shelf"); setHasLock(0); setUserListOrder(1) }, -1) }
        // the selection's 編集 opens the shelf edit list; a search for a text no shelf's name holds empties it
        a.openShelfSelectFragment()
        idle(1000)
        a.touchBar(a.getString(R.string.edit))
        val edit = a.getCurFragment() as ShelfEditSubFragment
        // A text that no shelf name contains, so the list empties as the search filters it.
        edit.requireView().findViewById<EditText>(R.id.search_edit)!!.setText("zzz")
        assertTrue(until { "小説" !in a.texts() })
        // Only the key's down event is dispatched, and it is enough to leave the edit screen.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        // Back on the selection, the shelf the search hid is listed again.
        assertTrue(a.getCurFragment() is ShelfSelectFragment && "小説" in a.texts())
    }

    @Test
    fun theDefaultShelfsSearchOpensOnceAndNotAgainWhenTheUserComesBack() {
        val a = shelf()
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(BookDatabase.getInstance().getDefaultShelfId())
        idle(1000)
        // The bar's search item opens the shelf search over the default shelf.
        a.touchBar(a.getString(R.string.menu_search))
        assertTrue(a.getCurFragment() is SearchShelfFragment)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        // Back returns to the default shelf page.
        assertTrue(a.getCurFragment() is DefaultShelfView)
        // the user leaves the app and comes back to the shelf: the search does not open again
        shown.pause().stop().restart().resume()
        idle(1000)
        // The message names the current fragment's class when it is not the shelf page.
        assertTrue(a.getCurFragment()!!.javaClass.simpleName, a.getCurFragment() is DefaultShelfView)
    }

    @Test
    fun aTooLongShelfNameIsTitledAsTooLongOnTheAddShelfPage() {
        val a = shelf()
        signIn()
        repeat(30) { idle(100); Thread.sleep(100) }
        // the add-shelf page's button asks for a name; 256 characters are too many
        val pager = a.findViewById<ViewPager>(R.id.shelfPager)!!
        // The last page of the pager is the add-shelf page.
        pager.currentItem = pager.adapter!!.count - 1
        idle(1000)
        a.getCurFragment()!!.requireView().findViewById<View>(R.id.EmptyButton)!!.performClick()
        idle(500)
        answer("本".repeat(256))
        // The title of the latest alert marks the too-long case; this page uses
        // DialogShelfMax_title, while the selection uses a different string.
        assertEquals(a.getString(R.string.DialogShelfMax_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun aTooLongShelfNameIsTitledAsTooLongInTheShelfSelection() {
        val a = shelf()
        signIn()
        repeat(30) { idle(100); Thread.sleep(100) }
        // the sample shelf's bar icon opens the selection, whose 本棚追加 asks for a name; 256 characters are too many
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 0
        idle(1000)
        a.touchBar(a.getString(R.string.shelf_action_item))
        a.touchBar(a.getString(R.string.SELF_STR057))
        answer("本".repeat(256))
        // In the selection the same input is titled with bookshelf_invalid_name_length_the_user.
        assertEquals(a.getString(R.string.bookshelf_invalid_name_length_the_user), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun aBookIsMovedToAnotherShelfFromTheShelfsEditBar() {
        // Set inside the data block, which runs during the start, and read after it.
        var novels = 0
        val a = shelf {
            // a book on the default shelf and a shelf of the user's, as the store's shelf sync leaves them
            ShelfBookRows.putStoreBookOnDefaultShelf("9000", "入門", "L90001")
            // saveShelf returns the new shelf's id.
            novels = BookDatabase.getInstance().saveShelf(BookShelfModel().apply { setDefault(0); setShelfName("小説"); setIcon("shelf"); setHasLock(0); setUserListOrder(1) }, -1)
        }
        signIn()
        val dao = BookDatabase.getInstance()
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(dao.getDefaultShelfId())
        // the member's start sync ends on its own threads and refreshes the shelf
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        val page = a.getCurFragment() as DefaultShelfView
        // a long press on the book's cover selects it and enters edit mode (the cover has no art here:
        // its height is 0, so the press goes to the cover itself)
        val cover = generateSequence(listOf(page.requireView())) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().first { it.id == R.id.thumbnail && it.isShown }
        // Down and up share one down time and are a second apart, long enough to count as a long
        // press.
        val down = SystemClock.uptimeMillis()
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 0f, 0))
        idle(1000)
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 0f, 0))
        idle(500)
        // the bar's move item, then OK on the shelf list it shows (the other shelf is offered first)
        page.getTopAppBarController().onItemSelected(ItemId.MoveItem)
        idle(500)
        // The positive button of the shelf list dialog confirms the shelf offered first.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(android.R.id.button1)!!.performClick()
        repeat(20) { idle(100); Thread.sleep(100) }
        // The user shelf now holds one book, so the move reached the database.
        assertEquals(1, dao.countShelfBooks(novels))
    }

    @Test
    fun aUserShelfsStateFollowsTheSignIn() {
        var novels = 0
        val a = shelf { novels = BookDatabase.getInstance().saveShelf(BookShelfModel().apply { setDefault(0); setShelfName("小説"); setIcon("shelf"); setHasLock(0); setUserListOrder(1) }, -1) }
        signIn()
        // The pager is turned to the user shelf by its id.
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(novels)
        repeat(10) { idle(100); Thread.sleep(100) }
        // the signed-in state reaches the user shelf's state, which its bar's items follow
        assertTrue((a.getCurFragment() as UserShelfHostFragment).viewModel.state.value.isLoggedIn)
    }

    @Test
    fun aTitlesGroupListLoadsItsDownloadableVolumes() {
        val a = shelf {
            // a bought volume on the default shelf, as the store's shelf sync leaves it
            ShelfBookRows.putStoreBookOnDefaultShelf("9100", "続編", "L91001")
        }
        // the title tapped on the default shelf opens its group list, which loads the volumes its download-all item fetches
        a.goToGroupListFragment(BookDatabase.getInstance().getDefaultShelfId(), "9100")
        repeat(20) { idle(100); Thread.sleep(100) }
        val group = a.getCurFragment() as GroupViewSyncFragment
        // The view model's downloadable list holds exactly the bought volume.
        assertEquals(listOf("L91001"), group.viewModel.downloadableBooks.map { it.contentsID })
        // the bought volume's state offers the bar's download-all item
        assertEquals(DownloadMenuUiState.SHOW_DOWNLOAD_ALL, group.viewModel.state.value.downloadMenuState)
    }

    /** The user waits while the shelf's sync runs. */
    private fun untilSyncEnds(a: BSFragmentActivity) = repeat(100) { if (a.isNowSync()) { idle(100); Thread.sleep(100) } }

    /** A touch of [v] at (x, y) in its own coordinates, held [ms] milliseconds. */
    private fun tap(v: View, x: Float, y: Float, ms: Long = 50) {
        // Down and up share one down time so they form one gesture; ms is the hold between them, a
        // short tap by default and a long press when a test passes 1000.
        val down = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(ms)
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Half a second after the touch, so what it posts can run.
        idle(500)
    }

    @Test
    fun aMembersHomePullToRefreshRunsTheSyncToItsEnd() {
        // a member with a bought book: the home's first row, the sign-up banner, is laid out 0x0
        val a = shelf { ShelfBookRows.putStoreBookOnDefaultShelf("9910", "同期本", "L99101") }
        signIn()
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        val home = a.getCurFragment() as HomeFragment
        // the member's home, rebuilt after the sync
        home.updateDisplayNow()
        idle(1000)
        val swipe = home.requireView().findViewById<SwipeRefreshLayout>(R.id.shelf_swipe_contents)!!
        // the member pulls the home down from its top: the swipe layout takes the pull
        val down = SystemClock.uptimeMillis()
        // A pull from near the top down by 600 pixels in steps of 10, idling between moves so the
        // layout follows the finger; every event shares one down time.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200f, 50f, 0))
        for (y in 60..650 step 10) { swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200f, y.toFloat(), 0)); idle(10) }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200f, 650f, 0))
        // After the release the swipe layout is refreshing, so it accepted the pull.
        assertTrue(swipe.isRefreshing)
        // the pull's end: the listener the home set on its swipe layout (the spinner's end animation calls it)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        repeat(30) { idle(100); Thread.sleep(100) }
        // the sync task started by the pull ran to its end (a throw on its worker thread cancels it)
        val task = HomeFragment.peekDataSyncTask(home)!!
        // Finished without being cancelled, so the task ran through its worker step.
        assertTrue(task.status == AsyncTask.Status.FINISHED && !task.isCancelled)
    }

    @Test
    fun afterADownloadFailureAPullWithNoConnectionShowsTheNetworkErrorAndTheNextDownloadEndsCleanly() {
        // the bootstrap stays under the shelf (else it restarts the app); a book whose file the store lacks, one it holds
        MainApplication.activityNames.add(MainProcessComposeActivity::class.java.name)
        // The current uncaught-exception handler, put back in finally after this test installs its
        // own.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // AccessErrorHandler.resetState clears its state before the rows are written. The
            // first book is one whose file the store lacks, the second one whose file it holds.
            val a = shelf { AccessErrorHandler.resetState(); ShelfBookRows.putStoreBookOnDefaultShelf("9400", "上巻", "L94001"); ShelfBookRows.putStoreBookOnDefaultShelf("1100", "スタンドイン漫画", "L11001") }
            // a device's free storage (Robolectric's holds none)
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 900000, 900000)
            untilSyncEnds(a)
            // True once the latest alert is showing with the given title; false while there is no
            // alert.
            fun dialogShows(title: Int) = until { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == a.getString(title) } == true }
            val dao = BookDatabase.getInstance()
            val pager = a.findViewById<ViewPager>(R.id.shelfPager)!!
            // The home's page index, kept to come back to it.
            val homePage = pager.currentItem
            val defaultShelfPage = ShelfInfo.getInstance().getPositionByShelfId(dao.getDefaultShelfId())
            pager.currentItem = defaultShelfPage
            idle(1500)
            // Touching the book starts its download, which fails because the store has no file for
            // it.
            a.touchContents(dao.getBookTitle("L94001"), null, false)
            assertTrue(dialogShows(R.string.download_error_title))
            // The positive button dismisses the download error.
            ShadowAlertDialog.getLatestAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // no connection: the store's requests are refused; the user pulls the home down
            StoreServer.start().stop()
            // HTTPS connections are sent to a proxy on a local port.
            System.setProperty("https.proxyHost", "127.0.0.1")
            // ServerSocket(0) takes a free port and use closes it at once, so nothing listens on
            // the proxy port and requests through it are refused.
            System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
            pager.currentItem = homePage
            idle(1500)
            val swipe = a.getCurFragment()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.shelf_swipe_contents)!!
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The pull with no connection ends in the network error dialog.
            assertTrue(dialogShows(R.string.network_error_title))
            // the connection back: a book downloads to its end, and its report to the store lets nothing escape its task
            // (the shared session still holds the outage's error)
            ShadowAlertDialog.getLatestAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The server runs again for the next download.
            StoreServer.start()
            val escaped = mutableListOf<Throwable>()
            // From here on, every exception that escapes any thread is collected instead of going
            // unnoticed.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> escaped.add(e) }
            pager.currentItem = defaultShelfPage
            idle(1500)
            a.touchContents(dao.getBookTitle("L11001"), null, false)
            // The book's status must reach download-complete within until's time.
            assertTrue(until { dao.getBookTitle("L11001").status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE })
            // Two more seconds, so the work that follows the download's end, such as its report,
            // has finished before the check.
            repeat(10) { idle(200); Thread.sleep(200) }
            // Comparing with an empty list prints any escaped exceptions when the test fails.
            assertEquals(emptyList<Throwable>(), escaped)
        } finally {
            // The handler and the bootstrap entry are restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
            MainApplication.activityNames.remove(MainProcessComposeActivity::class.java.name)
        }
    }

    @Test
    fun theShelfsLoginPageSignsInAndTheShelfBecomesTheMembers() {
        val a = shelf()
        // the trial's home bar's ログイン opens the login page; the store's page signs in through the page's bridge (the stand-in refuses real sign-in)
        a.touchBar(a.getString(R.string.menu_login))
        // a device hands a page's result only to a request made for it (a request code of 0 or more)
        val request = shadowOf(a).nextStartedActivityForResult!!
        assertTrue(request.requestCode >= 0)
        val asked = request.intent
        assertEquals(LoginWebComposeActivity::class.java.name, asked.component!!.className)
        // The login activity is built from exactly the intent the shelf asked for, as the system
        // would start it.
        val login = Robolectric.buildActivity(LoginWebComposeActivity::class.java, asked).setup().get()
        idle(500)
        (shadowOf(login.webView).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).setUserInfo("10000001", "a2U2HLFcWJLnLUR=")
        idle(1000)
        // The page closes once the bridge has the user's info.
        assertTrue(login.isFinishing)
        // the page's answer reaches the shelf as the result of the shelf's request
        shadowOf(a).receiveResult(asked, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle(1000)
        // the sync question: 同期する starts the sync and closes the question
        val question = ShadowAlertDialog.getLatestAlertDialog()!!
        // The latest alert after the result is the sync question.
        assertEquals(a.getString(R.string.sync_confirm_title), shadowOf(question).title.toString())
        // Item 0 is 同期する, which starts the sync.
        shadowOf(question).clickOnItem(0)
        idle(500)
        // The question closes on that choice.
        assertTrue(!question.isShowing)
        untilSyncEnds(a)
        // the member's home on page ホーム: no 会員登録 or ログイン under the guide
        assertTrue(a.getCurFragment() is HomeFragment)
        val home = a.getCurFragment()!!.requireView()
        // A member's home keeps the beginner guide banner but shows no login button; both views
        // are looked up again on each poll.
        assertTrue(until { home.findViewById<View>(R.id.beginner_guide_banner)?.isShown == true && home.findViewById<View>(R.id.login_button)?.isShown == false })
    }

    @Test
    fun theSyncQuestionsNoAnswerClosesItWithoutAskingAgain() {
        val a = shelf()
        a.touchBar(a.getString(R.string.menu_login))
        // The login request that the bar's item started.
        val asked = shadowOf(a).nextStartedActivityForResult!!.intent
        val login = Robolectric.buildActivity(LoginWebComposeActivity::class.java, asked).setup().get()
        idle(500)
        (shadowOf(login.webView).getJavascriptInterface("telbevo") as WebViewSettings.WebInterface).setUserInfo("10000003", "a2E6BTLkMLUcYXW=")
        idle(1000)
        shadowOf(a).receiveResult(asked, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle(1000)
        // 同期しない: the sync goes on, the question is not put again
        val question = ShadowAlertDialog.getLatestAlertDialog()!!
        // Item 1 is 同期しない.
        shadowOf(question).clickOnItem(1)
        repeat(20) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        // The latest alert is still the same dialog, now closed, so no second question was shown
        // during the sync.
        assertTrue(!question.isShowing && ShadowAlertDialog.getLatestAlertDialog() === question)
    }

    @Test
    fun aDownloadedBookIsCountedOnTheHomeAndListedOnTheDownloadedPage() {
        // a member's start
        val a = shelf { ShelfBookRows.putStoreBookOnDefaultShelf("1000", "スタンドイン文庫", "L10001"); signIn() }
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        val home = a.getCurFragment()!!.requireView()
        val pager = a.findViewById<ViewPager>(R.id.shelfPager)!!
        // The home's page index, to return to after the download.
        val homePage = pager.currentItem
        // the member touches the book on the default shelf: it downloads from the store
        val dao = BookDatabase.getInstance()
        pager.currentItem = ShelfInfo.getInstance().getPositionByShelfId(dao.getDefaultShelfId())
        idle(1000)
        // Touching the book on its shelf starts the download from the store.
        a.touchContents(dao.getBookTitle("L10001"), null, false)
        // the download's end is handled on this page (its finish message clears the awaited book)
        assertTrue(until { dao.getBookTitle("L10001").status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE && a.mOpenDlContents == null })
        // back on the home, its downloaded area counts the book; its touch lists it
        pager.currentItem = homePage
        // The downloaded count is read from the home view captured before leaving the home.
        assertTrue(until { home.findViewById<TextView>(R.id.downloaded_num)?.text?.toString() == "1" })
        // A click on the downloaded area opens the page that lists downloaded books.
        a.click(R.id.downloaded_layout_area)
        // The downloaded page lists the book by its title and volume.
        assertTrue(until { "スタンドイン文庫 1" in a.texts() })
    }

    @Test
    fun theEmptyDownloadedPageSaysSoAndTheBackKeyLeavesIt() {
        // a member's start, nothing downloaded: the home's downloaded area opens the page
        val a = shelf { signIn() }
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        // a view animation runs as on a device, while its view is drawn
        ShadowView.setUseRealViewAnimations(true)
        // With nothing downloaded, the area still opens the page.
        a.click(R.id.downloaded_layout_area)
        // The page must have its view and show the text for an empty list.
        assertTrue(until { a.getCurFragment().let { it is downloadedbooks.DownloadedBooksPage && it.view != null } && a.getString(R.string.no_side_order_books) in a.texts() })
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Back returns to the home.
        assertTrue(until { a.getCurFragment() is HomeFragment })
    }

    @Test
    fun aSeriesCellOpensItsGroupWithItsVolumes() {
        // Two volumes of one title, with zero-padded volume numbers, form a series on the default
        // shelf.
        val a = shelf { for (vol in 1..2) ShelfBookRows.putStoreBookOnDefaultShelf("9200", "全集", "L9200$vol", "%03d".format(vol)) }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(BookDatabase.getInstance().getDefaultShelfId())
        idle(1000)
        val cover = a.getCurFragment()!!.requireView().findViewById<GridView>(R.id.shelf_gridview)!!.getChildAt(0).findViewById<View>(R.id.thumbnail)!!
        // A tap near the top-left of the series cover opens its group grid.
        tap(cover, 1f, 1f)
        val grid = (a.getCurFragment() as GroupShelfFragment).requireView().findViewById<GridView>(R.id.group_grid_view)!!
        // Only shown titles count, so cells that are laid out but hidden do not.
        val titles = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.grid_cell_title)!! }.filter { it.isShown }
        // One shown title for each volume.
        assertEquals(2, titles.size)
    }

    @Test
    fun aNotDownloadedUnreadCoverShowsBothItsMarksApartOnTheCover() {
        // A book that has been neither read nor downloaded, so its cover carries both marks.
        val a = shelf { ShelfBookRows.putStoreBookOnDefaultShelf("9600", "未読本", "L96001") }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(BookDatabase.getInstance().getDefaultShelfId())
        idle(1000)
        val cell = a.getCurFragment()!!.requireView().findViewById<GridView>(R.id.shelf_gridview)!!.getChildAt(0)
        // A view's frame in its parent's coordinates, after asserting that the view is shown.
        fun box(id: Int) = cell.findViewById<View>(id)!!.let { assertTrue(it.isShown); android.graphics.Rect(it.left, it.top, it.right, it.bottom) }
        // the adapter places 未読 at the cover's top-right and the download state at its bottom-right
        val (cover, unread, state) = listOf(R.id.thumbnail, R.id.statusIconUpper, R.id.statusIcon_below).map(::box)
        // Both marks lie inside the cover and do not overlap each other.
        assertTrue(cover.contains(unread) && cover.contains(state) && !android.graphics.Rect.intersects(unread, state))
    }

    @Test
    fun aSeriesGroupsListRowsShowTheirCoverAndCheckBoxInEditMode() {
        val a = shelf {
            // Two volumes of one title; the second passes its volume number explicitly.
            ShelfBookRows.putStoreBookOnDefaultShelf("9200", "全集", "L92001")
            ShelfBookRows.putStoreBookOnDefaultShelf("9200", "全集", "L92002", "002")
        }
        /** Picks row [which] of the bar's view type dialog and presses OK. */
        fun view(which: Int) {
            // The bar's view type dialog; the choice made in it is kept, so the finally block puts
            // back the shelf view.
            a.showViewChangeListDialog()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
            shadowOf(dialog).clickOnItem(which)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(1000)
        }
        // A view and all its descendants, depth-first.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Row 1 of the dialog switches the shelf to list view.
        view(1)
        try {
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(BookDatabase.getInstance().getDefaultShelfId())
        // the user touches the series' row on the default shelf's list (its rows come from the database off the main thread)
        fun seriesRow() = all(a.getCurFragment()!!.requireView()).filterIsInstance<ListView>().flatMap { l -> (0 until l.childCount).map(l::getChildAt) }
            .firstOrNull { r -> all(r).any { (it as? TextView)?.text?.startsWith("全集") == true } }
        // The rows come from the database off the main thread, so the test waits for the series
        // row.
        assertTrue(until { seriesRow() != null })
        val series = seriesRow()!!
        // A tap near the row's top-left opens the series' group list.
        tap(series, 1f, 1f)
        val group = a.getCurFragment() as GroupViewSyncFragment
        repeat(10) { idle(100); Thread.sleep(100) }
        val list = group.requireView().findViewById<ListView>(R.id.group_list_view)!!
        fun rows() = (0 until list.childCount).map(list::getChildAt).filter { it.findViewById<View>(R.id.book_thumb) != null }
        // Only rows with a cover are volumes, and there are two.
        assertEquals(2, rows().size)
        // the bar's 編集, as its tap reaches the group's view model, gives edit mode: each row shows its cover and its check box
        group.viewModel.onItemSelected(EnterEditModeItemId)
        idle(1000)
        assertTrue(group.isEdit())
        // In edit mode every volume row shows both its cover and its check box.
        assertTrue(rows().all { it.findViewById<View>(R.id.book_thumb)!!.isShown && it.findViewById<View>(R.id.save_checkBox)!!.isShown })
        // the user touches a row: it is selected, its check box checked
        val row = rows().first()
        // The touch selects the row's volume.
        tap(row, 1f, 1f)
        // The first row's box is checked, and one of the two volumes is in the fragment's check
        // list.
        assertTrue(row.findViewById<CheckBox>(R.id.save_checkBox)!!.isChecked && listOf("L92001", "L92002").any { group.indexOfCheckItem(it) >= 0 })
        // the back key leaves select mode: no check box shows, and the bar's 編集 enters it again
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(1000)
        // Both the fragment and the view model have left edit mode, and no box shows.
        assertTrue(!group.isEdit() && !group.viewModel.state.value.isEditMode && rows().none { it.findViewById<View>(R.id.save_checkBox)!!.isShown })
        group.viewModel.onItemSelected(EnterEditModeItemId)
        idle(1000)
        // Edit mode can be entered again after back has left it.
        assertTrue(group.isEdit())
        } finally {
            // back to the shelf view: the choice is kept
            view(0)
        }
    }

    @Test
    fun aRowsCheckBoxSelectsItsBookWhenBooksAreAdded() {
        var novels = 0
        val a = shelf {
            ShelfBookRows.putStoreBookOnDefaultShelf("9300", "短編", "L93001")
            novels = BookDatabase.getInstance().saveShelf(BookShelfModel().apply { setDefault(0); setShelfName("小説"); setIcon("shelf"); setHasLock(0); setUserListOrder(1) }, -1)
        }
        // The pager turns to the user shelf, which is still empty.
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(novels)
        idle(1000)
        // the empty shelf's + opens the search in add-books mode (what its touch calls); the user touches the book's check box
        a.goToSearchFragmentForEditMode(novels, ShelfInfo.getInstance().getPositionByShelfId(novels))
        // The search list fills off the main thread.
        repeat(10) { idle(100); Thread.sleep(100) }
        val search = a.getCurFragment() as SearchShelfFragment
        val list = search.requireView().findViewById<ListView>(R.id.search_list)!!
        // Scrolls through every adapter position with setSelection and checks the laid-out rows
        // for the book's title; when no position shows it, the error message carries the adapter
        // count, the child count and the page's texts.
        val row = (0 until list.adapter.count).firstNotNullOfOrNull { p ->
            list.setSelection(p)
            idle(100)
            (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.bookshelf_booklist_book_title)?.text?.startsWith("短編") == true }
        } ?: throw AssertionError("DBG " + list.adapter.count + " " + list.childCount + " " + a.texts(search.requireView()))
        val box = row.findViewById<CheckBox>(R.id.bookshelf_favorite_checkbox)!!
        // A tap at the check box's centre, in the row's coordinates.
        tap(row, box.left + box.width / 2f, box.top + box.height / 2f)
        // The box is checked and the fragment holds the book's contents id in its check list.
        assertTrue(box.isChecked && search.indexOfCheckItem("L93001") >= 0)
    }

    @Test
    fun theMembersEditHomeBannerOpensCustomiseHome() {
        val a = shelf()
        signIn()
        // the member's home is rebuilt after its sync; the user scrolls to its end
        repeat(30) { idle(100); Thread.sleep(100) }
        (a.getCurFragment() as HomeFragment).updateDisplayNow()
        idle(1000)
        val list = a.getCurFragment()!!.requireView().findViewById<RecyclerView>(R.id.contents_shelf_list_view)!!
        // Scrolled to the last item, where the edit banner is.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle(1000)
        // a touch on the banner's button, where the list shows it
        val button = IntArray(2).also(list.findViewById<TextView>(R.id.txt_edit_button)!!::getLocationInWindow)
        // The list's window position, subtracted so the touch is in the list's own coordinates.
        val origin = IntArray(2).also(list::getLocationInWindow)
        val size = list.findViewById<TextView>(R.id.txt_edit_button)!!.run { floatArrayOf(width / 2f, height / 2f) }
        // The tap lands on the button's centre through the list, as a finger's would.
        tap(list, button[0] - origin[0] + size[0], button[1] - origin[1] + size[1])
        // The banner's button opens customise home.
        assertTrue(a.getCurFragment() is ShelfEditHomeFragment)
    }

    @Test
    fun theAddShelfPagesUnpurchasedItemListsTheSequelOfABoughtVolume() {
        val a = shelf {
            ShelfBookRows.putStoreBookOnDefaultShelf("1000", "スタンドイン文庫", "L10001")
            // no reading limit, as the sync writes it (the list reads only such volumes)
            BookDatabase.getInstance().getDatabase().execSQL("UPDATE book_title_volume SET read_expiration = '' WHERE title_id = '1000'")
        }
        signIn()
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        // the member swipes to the last page, the add-shelf page, and touches its bar's 未購入の続刊
        a.findViewById<ViewPager>(R.id.shelfPager)!!.apply { currentItem = adapter!!.count - 1 }
        idle(1000)
        // The bar's unpurchased sequel item opens the sequel list.
        a.touchBar(a.getString(R.string.home_unpurchased_sequel_title))
        repeat(20) { idle(100); Thread.sleep(100) }
        val page = a.getCurFragment() as UnPurchasedSequelSeeMoreFragment
        // the store's latest volume of the bought title is listed, and no loading progress stays up
        assertTrue(a.texts().toString(), "スタンドイン文庫 2" in a.texts())
        // Neither progress view stays shown after loading.
        assertTrue(listOf(R.id.unpurchased_sequel_books_loading_progress, R.id.bs_progress).none { page.requireView().findViewById<View>(it)!!.isShown })
    }

    @Test
    fun aLongPressGivesTheEditBarWhoseSelectAllAndDeleteAct() {
        val a = shelf {
            ShelfBookRows.putStoreBookOnDefaultShelf("9400", "上巻", "L94001")
            ShelfBookRows.putStoreBookOnDefaultShelf("9500", "下巻", "L95001")
        }
        signIn()
        val dao = BookDatabase.getInstance()
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(dao.getDefaultShelfId())
        repeat(30) { idle(100); Thread.sleep(100) }
        untilSyncEnds(a)
        val page = a.getCurFragment() as DefaultShelfView
        // a long press on the first cover selects its book and enters edit mode: the bar shows the edit items at once
        tap(page.requireView().findViewById<GridView>(R.id.shelf_gridview)!!.getChildAt(0).findViewById(R.id.thumbnail)!!, 1f, 0f, 1000)
        // The activity's Koin scope holds the binding whose state lists the top bar's items; their
        // ids are read in order.
        val bar = (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state.value!!.items.map { (it as TopBarItem).item.id }
        // In edit mode the bar offers delete, move and select all, in that order.
        assertEquals(listOf(ItemId.DeleteItem, ItemId.MoveItem, ItemId.SelectItem), bar)
        // each cover shows its check box; a touch on the other cover selects its book, a second touch unselects it
        val grid = page.requireView().findViewById<GridView>(R.id.shelf_gridview)!!
        fun cells() = (0 until grid.childCount).map(grid::getChildAt).filter { it.findViewById<View>(R.id.thumbnail)?.isShown == true }
        // Both covers are shown, each with its check box.
        assertTrue(cells().size == 2 && cells().all { it.findViewById<View>(R.id.grid_cell_checkBox)!!.isShown })
        // The cover that the long press did not select.
        val other = cells().first { !it.findViewById<CheckBox>(R.id.grid_cell_checkBox)!!.isChecked }
        // A tap just inside that cell's top-left corner, in the grid's coordinates.
        tap(grid, other.left + 1f, other.top + 1f)
        // The long-pressed book and the tapped one are both selected.
        assertEquals(2, page.getViewModel().uiState.value.selectedBookIds.size)
        tap(grid, other.left + 1f, other.top + 1f)
        // A second tap unselects the tapped book, leaving one.
        assertEquals(1, page.getViewModel().uiState.value.selectedBookIds.size)
        // the bar's items, as their taps reach the shown page's view model
        page.getTopAppBarController().onItemSelected(ItemId.SelectItem)
        idle(1000)
        // Select all selects both books by contents id.
        assertTrue(page.getViewModel().uiState.value.selectedBookIds.containsAll(listOf("L94001", "L95001")))
        // 削除: past the notice, the choice of how to delete (the downloaded data, or into the keep shelf)
        page.getTopAppBarController().onItemSelected(ItemId.DeleteItem)
        idle(1000)
        // The notice dialog is passed by its positive button.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(android.R.id.button1)!!.performClick()
        idle(500)
        val choices = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()!!
        // The choice dialog lists two ways to delete and stays shown for the user.
        assertEquals(2, choices.listView.adapter.count)
        assertTrue(choices.isShowing)
    }
}
