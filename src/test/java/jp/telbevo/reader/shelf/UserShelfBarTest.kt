/*
 * Exercises the shared top bar and select mode of a user shelf. Each test writes shelves and books
 * into BookDatabase before the shelf starts and waits for the start sync to end. A user shelf page
 * is reached either by pager position (page 3 for the first shelf saved with userListOrder 1) or
 * by ShelfInfo's position for the shelf's id. Select mode is entered through the page's view model
 * or by a long press on a cover. Results are read from the bar's ComposeActivityBinding state, the
 * view model's edit flag and selection, the dialogs shown and the database's row counts, and
 * signOut clears any account a test set.
 */
package jp.telbevo.reader.shelf

import androidx.viewpager.widget.ViewPager
import app.appbar.ComposeActivityBinding
import app.shelf2.SearchShelfFragment
import app.storage.BookDatabase
import app.trailing.ItemId
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookShelfModel
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.GridView
import app.prefs.AccountInfo
import app.storage.ShelfBookRows
import jp.telbevo.reader.data.local.AccountLocalDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import repository.SyncRepository
import shelf.ui.UserShelfHostFragment

/** The shared top bar of a user shelf in select mode, while the user shelf after it is hidden. */
@RunWith(RobolectricTestRunner::class)
class UserShelfBarTest : RealServicesTest() {

    @Test
    fun aUserShelfInSelectModeKeepsItsBarWhenTheHiddenShelfRefreshes() {
        // The data block runs before the shelf starts, so the shelf's first load already sees
        // these rows.
        val a = startShelf(data = {
            // two user shelves: pages 3 and 4 of the pager; a book on the shown one (select mode on an empty shelf is left at once)
            val ids = listOf("小説", "漫画").mapIndexed { i, name ->
                BookDatabase.getInstance().saveShelf(BookShelfModel().apply { shelfName = name; icon = "shelf"; userListOrder = i + 1 }, -1)
            }
            ShelfBookRows.putStoreBookOnDefaultShelf("9700", "残本", "L97001")
            BookDatabase.getInstance().getDatabase().execSQL("UPDATE book_shelf_relation SET shelf_id = ? WHERE title_id = ?", arrayOf<Any>(ids[0], "9700"))
        }).get().also { untilStartSyncEnds() }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 3
        idle(1000)
        // the user opens select mode on the shelf shown (what a long tap or the bar's edit item does)
        (a.getCurFragment() as UserShelfHostFragment).viewModel.onEnterEditMode()
        idle(500)
        // a sync runs and ends: the hidden shelf on page 4 refreshes too
        val sync = GlobalContext.get().get<SyncRepository>()
        // Status 1 and then 0 stand for a sync that runs and then ends. Each status gets half a
        // second of looper and real time so listeners on other threads can react.
        for (status in listOf(1, 0)) {
            sync.updateStatus(status)
            repeat(5) { idle(100); Thread.sleep(100) }
        }
        // The bar keeps the edit title of select mode after the hidden page refreshed, instead of
        // taking that page's bar.
        assertEquals(R.string.edit, (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state.value?.titleRes)
    }

    @Test
    fun theBackKeyLeavesAUserShelfsSelectMode() {
        val a = startShelf(data = {
            BookDatabase.getInstance().saveShelf(BookShelfModel().apply { shelfName = "小説"; icon = "shelf"; userListOrder = 1 }, -1)
        }).get().also { untilStartSyncEnds() }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 3
        idle(1000)
        val page = a.getCurFragment() as UserShelfHostFragment
        page.viewModel.onEnterEditMode()
        idle(500)
        // the device's back key (the edit bar's 戻る calls the same onBackKeyPressed)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(500)
        // Back both clears the view model's edit mode and removes the bar's title.
        assertFalse(page.viewModel.isEditMode.value)
        assertEquals(null, (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state.value?.titleRes)
    }

    @Test
    fun aLongPressOnAUserShelfsCoverShowsCheckBoxesThatSelectUntilBack() {
        // Holds the new shelf's id, which is set inside the data block and used after it.
        var novels = 0
        val a = startShelf(data = {
            ShelfBookRows.putStoreBookOnDefaultShelf("9400", "上巻", "L94001")
            ShelfBookRows.putStoreBookOnDefaultShelf("9500", "下巻", "L95001")
            val db = BookDatabase.getInstance()
            novels = db.saveShelf(BookShelfModel().apply { shelfName = "小説"; icon = "shelf"; userListOrder = 1 }, -1)
            db.getDatabase().execSQL("UPDATE book_shelf_relation SET shelf_id = ? WHERE title_id IN (?, ?)", arrayOf<Any>(novels, "9400", "9500"))
        }).get().also { untilStartSyncEnds() }
        // The pager position comes from the shelf's id, not from a fixed page.
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(novels)
        idle(1000)
        val page = a.getCurFragment() as UserShelfHostFragment
        val grid = page.requireView().findViewById<GridView>(R.id.shelf_gridview)!!
        // Only cells whose thumbnail is shown count, so empty or recycled grid children are left
        // out.
        fun cells() = (0 until grid.childCount).map(grid::getChildAt).filter { it.findViewById<View>(R.id.thumbnail)?.isShown == true }
        // Both events share the down time, and the up event's time sets the press length: 1000 ms
        // makes a long press, and the default 50 ms makes a tap.
        fun tap(v: View, x: Float, y: Float, ms: Long = 50) {
            val down = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            idle(ms)
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
            idle(500)
        }
        // the shelf's rows come from the database off the main thread: the user waits until both covers show
        assertTrue(until { cells().size == 2 })
        // a long press on the first cover: each cover shows its check box; a touch on the other selects it, a second unselects it
        tap(cells()[0].findViewById<View>(R.id.thumbnail)!!, 1f, 0f, 1000)
        assertTrue(cells().all { it.findViewById<View>(R.id.grid_cell_checkBox)!!.isShown })
        val other = cells().first { !it.findViewById<CheckBox>(R.id.grid_cell_checkBox)!!.isChecked }
        // The tap goes to the grid, one pixel inside the other cell's top-left corner, so the grid
        // itself finds which cell was touched.
        tap(grid, other.left + 1f, other.top + 1f)
        // The count is 2 while the long-pressed book and the other book are both selected, and 1
        // after the second tap.
        assertEquals(2, page.viewModel.state.value.selectedBookIds.size)
        tap(grid, other.left + 1f, other.top + 1f)
        assertEquals(1, page.viewModel.state.value.selectedBookIds.size)
        // the back key leaves select mode: the check boxes go
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(500)
        assertFalse(page.viewModel.isEditMode.value)
        // Both covers stay shown while their check boxes hide.
        assertTrue(cells().size == 2 && cells().none { it.findViewById<View>(R.id.grid_cell_checkBox)!!.isShown })
    }

    @Test
    fun aUserShelfsBarSearchItemOpensTheSearch() {
        val a = startShelf(data = {
            BookDatabase.getInstance().saveShelf(BookShelfModel().apply { shelfName = "小説"; icon = "shelf"; userListOrder = 1 }, -1)
        }).get().also { untilStartSyncEnds() }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 3
        idle(1000)
        // the bar's search icon, as its tap reaches the shown page's view model
        (a.getCurFragment() as UserShelfHostFragment).viewModel.onItemSelected(ItemId.SearchItem)
        idle(1000)
        // The search item replaces the user shelf with SearchShelfFragment.
        assertTrue(a.getCurFragment() is SearchShelfFragment)
    }

    @Test
    fun aUserShelfsEditBarDeletesDownloadsAndMovesTheSelectedBook() {
        var novels = 0
        val a = startShelf(data = {
            // a book on the user's shelf 小説
            ShelfBookRows.putStoreBookOnDefaultShelf("9800", "移本", "L98001")
            val db = BookDatabase.getInstance()
            novels = db.saveShelf(BookShelfModel().apply { shelfName = "小説"; icon = "shelf"; userListOrder = 1 }, -1)
            db.getDatabase().execSQL("UPDATE book_shelf_relation SET shelf_id = ? WHERE title_id = '9800'", arrayOf<Any>(novels))
        }).get().also { untilStartSyncEnds() }
        // the signed-in state the app keeps (the stand-in refuses sign-in): the bar has its edit items
        AccountInfo.INSTANCE.userId = "12345678"
        GlobalContext.get().get<AccountLocalDataSource>().prefs.edit().putString("store_userid", "12345678").commit()
        // Three seconds of looper and real time for the shelf to react to the stored id.
        repeat(30) { idle(100); Thread.sleep(100) }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = ShelfInfo.getInstance().getPositionByShelfId(novels)
        idle(1000)
        val page = a.getCurFragment() as UserShelfHostFragment
        // a long press on the book's cover selects it and gives the edit bar
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // the shelf's rows come from the database off the main thread: the user waits until the cover shows
        val cover = (0 until 50).firstNotNullOfOrNull {
            idle(100); Thread.sleep(100)
            all(page.requireView()).firstOrNull { it.id == R.id.thumbnail && it.isShown }
        }!!
        val down = SystemClock.uptimeMillis()
        // Down, a second of waiting, then up, at (1, 0) on the cover: a long press.
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 0f, 0))
        idle(1000)
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 0f, 0))
        idle(1000)
        // the bar's 削除 asks first (its notice), its ダウンロード asks to download the book; its 移動 offers the other shelves, and OK moves the book off this one
        page.viewModel.onItemSelected(ItemId.DeleteItem)
        idle(1000)
        assertEquals(a.getString(2131820831), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Each dialog is dismissed before the next item, so the next title check reads the new
        // dialog.
        ShadowDialog.getLatestDialog().dismiss()
        page.viewModel.onItemSelected(ItemId.Download)
        idle(1000)
        assertEquals(a.getString(2131821084), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        ShadowDialog.getLatestDialog().dismiss()
        page.viewModel.onItemSelected(ItemId.MoveItem)
        idle(1000)
        // android.R.id.button1 is the dialog's positive button, the OK of the move dialog.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(android.R.id.button1)!!.performClick()
        repeat(20) { idle(100); Thread.sleep(100) }
        // After the move, shelf 小説 holds no book.
        assertEquals(0, BookDatabase.getInstance().countShelfBooks(novels))
    }

    @After
    fun signOut() {
        // Resets the static account and the stored id that a test may have set; getOrNull lets
        // this run even when Koin was never started.
        AccountInfo.INSTANCE.apply { userId = ""; loaded = false }
        GlobalContext.getOrNull()?.get<AccountLocalDataSource>()?.prefs?.edit()?.remove("store_userid")?.commit()
    }
}
