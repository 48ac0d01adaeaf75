package jp.telbevo.reader.shelf

import androidx.viewpager.widget.ViewPager
import app.appbar.ComposeActivityBinding
import app.shelf2.SearchShelfFragment
import app.storage.BookDatabase
import app.trailing.ItemId
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookShelfModel
import org.junit.Assert.assertEquals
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
        val a = startShelf(data = {
            // two user shelves: pages 3 and 4 of the pager
            listOf("小説", "漫画").forEachIndexed { i, name ->
                BookDatabase.getInstance().saveShelf(BookShelfModel().apply { shelfName = name; icon = "shelf"; userListOrder = i + 1 }, -1)
            }
        }).get().also { untilStartSyncEnds() }
        a.findViewById<ViewPager>(R.id.shelfPager)!!.currentItem = 3
        idle(1000)
        // the user opens select mode on the shelf shown (what a long tap or the bar's edit item does)
        (a.getCurFragment() as UserShelfHostFragment).viewModel.onEnterEditMode()
        idle(500)
        // a sync runs and ends: the hidden shelf on page 4 refreshes too
        val sync = GlobalContext.get().get<SyncRepository>()
        for (status in listOf(1, 0)) {
            sync.updateStatus(status)
            repeat(5) { idle(100); Thread.sleep(100) }
        }
        assertEquals(R.string.edit, (a as AndroidScopeComponent).scope.get<ComposeActivityBinding>().state.value?.titleRes)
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
        assertTrue(a.getCurFragment() is SearchShelfFragment)
    }
}
