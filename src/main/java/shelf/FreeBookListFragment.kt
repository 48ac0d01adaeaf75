/*
 * Shows one title's free books and wires the page to its Koin scope. NoteAction, built for the
 * title, supplies the bar state and its events, and the activity view model puts the bar on
 * screen. Taps on the bar become shelf navigation through MenuHost actions.
 */
package shelf

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import addshelf.ViewModelFactoryFunction
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.ShelfNavigationActions
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.trailing.ItemId
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeReadBookListFragment
import kotlinx.coroutines.launch
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

/** The free-book list page of one title; its bar and state come from NoteAction. */
class FreeBookListFragment(index: Int, activity: BSFragmentActivity, titleId: String, title: String) :
    FreeReadBookListFragment(index, activity, titleId, title), AndroidScopeComponent {

    /** The Koin scope is tied to this fragment, so the bar it puts is the activity's. */
    override val scope: Scope by fragmentScope()

    /**
     * Koin receives titleId and title as parameters, so each page's NoteAction is built for its
     * own title; the delegate creates it on first read.
     */
    val mViewModel: NoteAction by viewModel { parametersOf(titleId, title) }

    /**
     * NONE skips locking, so the first read must not race; that read happens in onViewCreated on
     * the main thread. The factory is called once and its result is cast.
     */
    private val activityViewModel: ActivityViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelFactoryFunction(this, MenuHost(this, 0) as () -> Any, 14).invoke() as ActivityViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page puts its own bar when its view starts and on each state change while it is shown.
        observeTopAppBar(mViewModel, activityViewModel, true)
        // Launched in the view's lifecycle scope, so it is cancelled with the view and launched
        // again for the next view.
        viewLifecycleOwner.lifecycleScope.launch { repeatOnStarted() }
        collectEventsWhenStarted(mViewModel.events, ::handleEvent)
    }

    /** A bar item's tap acts as the same item does on the home. */
    private fun handleEvent(event: Any) {
        // Each tap builds a new MenuHost and casts its result to the actions it needs. Events
        // outside these items fall through, because the when has no else branch.
        when (event) {
            ItemId.SearchItem -> (MenuHost(this, 4)() as ShelfNavigationActions).openSearch()
            ItemId.Settings -> (MenuHost(this, 3)() as BackKeyActions).openSettings()
            ItemId.UnpurchasedBooks -> (MenuHost(this, 5)() as AccountActions).openSequelBooks()
            ItemId.ListView, ItemId.GridView, ItemId.IrregularView, ItemId.BookshelfView -> mActivity.showViewChangeListDialog()
            // Logging in and out happen on the account's page.
            ItemId.Login, ItemId.Logout -> (MenuHost(this, 5)() as AccountActions).openAccountSettings()
        }
    }
}
