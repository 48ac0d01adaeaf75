/*
 * Shows one book group as a list fragment and keeps it in step with a BookGroupViewModel that is
 * resolved, along with several action helpers, from a Koin scope tied to this fragment. Edit mode
 * flows both ways: changeMode tells the view model, and the view model's state flag calls
 * changeMode back. Whenever the list is redrawn, resumed or refreshed, the purchased books are
 * sent to the view model, and DownloadAll later reads them back. One-off events from the view
 * model become activity navigation, menus, downloads, dialogs or error reports.
 */
package app.shelf.group

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.scope.fragmentScope
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import app.feature.dispatch.ActivityViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.display.AppLogger
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeShelfViewModel
import app.shelf3.observeTopAppBar
import app.shelf.actions.AccountActions
import app.shelf.navigation.AppException
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.ShelfNavigationActions
import org.koin.android.scope.AndroidScopeComponent
import app.shelf.ShelfHost
import app.insets.applyTopInsetPadding
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.GroupListViewFragment
import app.shelf.group.BookGroupViewModel.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class GroupViewSyncFragment(
    activity: BSFragmentActivity?,
    aTitleId: String,
    i: Int,
) : GroupListViewFragment(-1, i, aTitleId, activity), ShelfHost, AndroidScopeComponent {

    /**
     * Lazily created scope behind the scope property, so every fragmentDependencies lookup
     * resolves against it.
     */
    private val component = fragmentScope()

    /** Resolves a dependency from this fragment's Koin scope, with the given parameters. */
    private inline fun <reified T : Any> fragmentDependencies(vararg params: Any): T = scope.get { parametersOf(*params) }
    /**
     * Resolved with aTitleId and i as parameters; NONE mode does no locking, so the first access
     * must come from a single thread.
     */
    internal val viewModel: BookGroupViewModel by lazy(LazyThreadSafetyMode.NONE) {
        fragmentDependencies<BookGroupViewModel>(aTitleId, i)
    }
    /**
     * Shared at activity level and passed to observeTopAppBar.
     */
    private val sortMenuHolder: ActivityViewModel by activityViewModel()
    private val appException by lazy { fragmentDependencies<AppException>() }
    private val otherMenuActions by lazy { fragmentDependencies<OtherMenuActions>() }
    private val backKeyActions by lazy { fragmentDependencies<BackKeyActions>() }
    private val accountActions by lazy { fragmentDependencies<AccountActions>() }
    private val shelfNavigationActions by lazy { fragmentDependencies<ShelfNavigationActions>() }
    /**
     * The early return on an unchanged flag keeps the state collector and the view model
     * notifications from looping. isEdit is read again after super.changeMode, so the view model
     * is told whichever mode the superclass ended in. Padding is recomputed because the view that
     * gets bottom padding depends on the select bar.
     */
    override fun changeMode(z: Boolean) {
        if (z == isEdit) {
            return
        }
        super.changeMode(z)

        updateListPadding()

        if (isEdit) {
            viewModel.onEnterEditMode()
        } else {
            viewModel.onExitEditMode()
        }
    }
    override val scope: Scope
        get() = component.value

    /**
     * Holds the badgeFlow collection; onViewCreated starts a new one only when none is active.
     */
    var syncJob: Job? = null

    override fun onRefreshData() {
        collectPurchasedBooks()
    }

    /**
     * Resends the purchased books before refreshing, since the contents may have changed while the
     * fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        collectPurchasedBooks()
        viewModel.refresh()
    }

    /**
     * The superclass redraw can change mContents, so the purchased list is rebuilt after it.
     */
    override fun updateViewData(z: Boolean) {
        super.updateViewData(z)
        collectPurchasedBooks()
    }

    /**
     * Guards against selection callbacks arriving while the fragment is detached.
     */
    override fun notifySelectionChanged() {
        if (!isAdded) {
            return
        }
        viewModel.editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    /**
     * Keeps only purchased contents that have a title model. For example, three contents with two
     * purchased, one of which has no model, send one book. DownloadAll reads these books back from
     * viewModel.downloadableBooks.
     */
    fun collectPurchasedBooks() {
        val purchasedBooks = mContents
            .mapNotNull { element ->
                if (element.isIsPurchased) {
                    getBookTitleModel(element)?.let { BookTitleModelSmall(it) }
                } else {
                    null
                }
            }

        viewModel.updateDownloadableBooks(purchasedBooks)
    }

    /**
     * Returns silently if the view, the insets or either container is missing. Both containers get
     * the side insets and keep their own top padding. Only the active one gets the bottom inset:
     * with a bottom inset of 48 and the select bar visible, gridContainer gets 48 and listView
     * gets 0.
     */
    internal fun updateListPadding() {
        val view = view ?: return
        val insets = ViewCompat.getRootWindowInsets(view) ?: return
        val padding = insets.getInsets(655) ?: return

        val listView = view.findViewById<ListView>(2131296716) ?: return
        val gridContainer = view.findViewById<FrameLayout>(2131296717) ?: return

        val activeView =
            if (selectBar.isBarVisible()) gridContainer else listView

        val views = listOf(listView, gridContainer)
        views.forEach { v ->
            v.setPadding(
                padding.left, // left
                v.paddingTop,
                padding.right, // right
                if (v == activeView) padding.bottom else 0  // bottom
            )
        }
    }

    /**
     * Skips all setup, including super, when the fragment is not added.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (!isAdded) {
            return
        }
        super.onViewCreated(view, bundle)

        observeShelfViewModel(this, viewModel)
        observeTopAppBar(this, viewModel, sortMenuHolder, false)
        // Launched in the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Only a change of the flag is followed: changeMode's own redraw updates the state (its
            // books) before it tells the view model, and that state's old flag would undo the change.
            viewModel.state.map { it.isEditMode }.distinctUntilChanged().collect { changeMode(it) }
        }

        collectEventsWhenStarted(this, viewModel.effect, ::handleEvent)

        // リストビュー設定
        view.findViewById<ListView>(2131296716)?.clipToPadding = false

        view.findViewById<RelativeLayout>(2131296719)?.let { applyTopInsetPadding(it) }

        // Recomputes padding on every insets dispatch and passes the insets on unchanged.
        view.setOnApplyWindowInsetsListener { _, windowInsets ->
            updateListPadding()
            windowInsets
        }

        if (syncJob == null || syncJob?.isActive == false) {
            AppLogger.debug("GroupListView: Start Sync")
            // Each badge emission redraws the list, and that redraw also resends the purchased
            // books.
            syncJob = viewModel.badgeFlow
                .onEach { updateViewData(false) }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }

        // Runs after all observers are attached, so the resulting state and events are received.
        viewModel.refresh()
    }

    private fun handleEvent(event: Event) {
        when (event) {
            is Event.Navigation -> when (event) {
                Event.Navigation.Top -> (requireActivity() as BSFragmentActivity).showStoreForDesignatedUrl(storePageUrl(""))
                Event.Navigation.Store -> (requireActivity() as BSFragmentActivity).showStore()
                Event.Navigation.Ranking -> (requireActivity() as BSFragmentActivity).showStoreForDesignatedUrl(storePageUrl(BSFragmentActivity.resources.getString("RankingURL")))
                Event.Navigation.Search -> shelfNavigationActions.openSearch()
                // Login and Account both open the account settings.
                Event.Navigation.Login -> accountActions.openAccountSettings()
                Event.Navigation.Account -> accountActions.openAccountSettings()
                Event.Navigation.Back -> backKeyActions.launchBackKey()
            }
            is Event.Menu -> when (event) {
                Event.Menu.OtherMenu -> otherMenuActions.openOtherMenu()
                // Rebuilds the download map from scratch, keyed by contentsID, with models taken
                // from the cache for the current shelf, then starts the download.
                Event.Menu.DownloadAll -> {
                    val books = viewModel.downloadableBooks
                    mDownloadContents.clear()
                    for (book in books) {
                        mDownloadContents.put(book.contentsID, mShelfBooksCache.getBookTitleModel(book, mCurrentShelfId))
                    }
                    startAllContentsDownload()
                }
                Event.Menu.CancelDownload -> cancelAllContentsDownloadInGroup()
            }
            Event.ReportError -> appException.report()
            is Event.Edit -> when (event) {
                Event.Edit.NewIconDialog -> showEditNewIconDialog(false)
                Event.Edit.ArchiveConfirmation -> showArchiveConfirmationDialog()
                // Goes through changeMode, so the view model also receives onExitEditMode.
                Event.Edit.ExitEditMode -> changeMode(false)
            }
        }
    }
}
