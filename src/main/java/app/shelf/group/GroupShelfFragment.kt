/*
 * Hosts the group shelf grid and connects it to a BookGroupViewModel taken from a Koin fragment
 * scope. Lifecycle hooks and data updates push the purchased books in mContents to the view model
 * and ask it to refresh. The view model's effect flow comes back as events, which handleEvent
 * turns into dialogs, edit-mode changes, downloads or navigation. Edit mode is kept in step both
 * ways: changeMode forwards real changes to the view model, and the view model's ExitEditMode
 * event calls changeMode. Insets are reapplied as padding when window insets change or the mode
 * flips.
 */
package app.shelf.group

import app.insets.applyTopInsetPadding
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.util.web.WebViewUtil
import jp.telbevo.reader.shelf.GroupGridViewFragment
import app.shelf.group.BookGroupViewModel.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.ShelfNavigationActions
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeShelfViewModel
import app.shelf3.observeTopAppBar
import app.feature.dispatch.ActivityViewModel
import app.shelf.navigation.AppException
import binding.ViewModelBinding
import app.display.AppLogger

/**
 * 本棚（グループビュー）用のフラグメント。
 *
 * [GroupGridViewFragment] を継承し、本棚のコンテンツグリッド表示・選択・編集モードを担う。
 */
class GroupShelfFragment(activity: BSFragmentActivity, aTitleId: String, i: Int) : GroupGridViewFragment(
    -1,
    i, aTitleId, activity), ViewModelBinding, AndroidScopeComponent {
    override val scope: Scope by fragmentScope()
    /**
     * Created lazily, with aTitleId and i passed to the Koin definition as parameters.
     */
    internal val viewModel: BookGroupViewModel by viewModel { parametersOf(aTitleId, i) }
    /**
     * Activity-scoped view model handed to observeTopAppBar; other fragments of the same activity
     * get the same instance.
     */
    private val editController: ActivityViewModel by activityViewModel()
    private val otherMenuActions: OtherMenuActions by inject()
    private val appException: AppException by inject()
    private val backKeyActions: BackKeyActions by inject()
    private val activityNavigator: ActivityViewModel by inject()
    private val accountActions: AccountActions by inject()
    private val shelfNavigationActions: ShelfNavigationActions by inject()
    /**
     * Badge collection started in onViewCreated, kept so that a later onViewCreated does not start
     * a second one while this one is still active.
     */
    private var syncJob: Job? = null
    /**
     * Reads edit state from the view model, while changeMode compares against the base class's
     * isEdit; changeMode keeps the two aligned.
     */
    override val isEditMode get() = viewModel.isEditMode

    override fun onEnterEditMode() = viewModel.onEnterEditMode()

    override fun onExitEditMode() = viewModel.onExitEditMode()

    /**
     * Keeps only purchased entries whose getBookTitleModel result is non-null, wrapping each in
     * BookTitleModelSmall. The view model's downloadableBooks list is what the DownloadAll event
     * later reads back.
     */
    private fun submitPurchasedBooks() {
        viewModel.updateDownloadableBooks(mContents
            .map { if (it.isIsPurchased) { getBookTitleModel(it)?.let(::BookTitleModelSmall) } else { null } }.filterNotNull())
    }

    /**
     * Returns without change if the view is gone, has no root insets, or lacks either container.
     * The left and right insets go to both containers and their top padding is kept.
     */
    internal fun applyGridPadding() {
        val root = view ?: return
        val insets = ViewCompat.getRootWindowInsets(root) ?: return
        // システムバー・IME・ディスプレイカットアウトのインセット
        val systemBarInsets = insets.getInsets(655) ?: return
        val gridView = root.findViewById<GridView>(R.id.shelf_viw_gridview) ?: return
        val keepGroup = root.findViewById<FrameLayout>(R.id.ge_select_menu) ?: return
        // Only the active container gets the bottom inset. For example, with a bottom inset of 48
        // and the select bar visible, the menu frame gets 48 and the grid gets 0.
        val activeView: ViewGroup = if (selectBar.isBarVisible()) keepGroup else gridView
        arrayListOf<ViewGroup>(gridView, keepGroup).forEach { view ->
            val bottomPadding = if (view == activeView) {
                systemBarInsets.bottom
            } else {
                0
            }
            view.setPadding(systemBarInsets.left, view.paddingTop, systemBarInsets.right, bottomPadding)
        }
    }

    /**
     * Each nested when covers one event group. Login and Account both open account settings.
     */
    private fun handleEvent(event: Event) {
        when (event) {
            is Event.ReportError -> when (event) {
                Event.ReportError                   -> appException.report()
            }
            is Event.Edit -> when (event) {
                Event.Edit.NewIconDialog        -> showEditNewIconDialog(false)
                Event.Edit.ArchiveConfirmation            -> showArchiveConfirmationDialog()
                Event.Edit.ExitEditMode             -> changeMode(false)
            }
            is Event.Menu -> when (event) {
                Event.Menu.OtherMenu           -> otherMenuActions.openOtherMenu()
                Event.Menu.DownloadAll -> {
                    val downloadableBooks = viewModel.downloadableBooks
                    // Clears the download map and refills it from the view model's list, keyed by
                    // contentsID, so a duplicate ID keeps its last model. The map must be filled
                    // before startAllContentsDownload runs.
                    mDownloadContents.clear()
                    downloadableBooks.forEach { book ->
                        mDownloadContents[book.contentsID] = mShelfBooksCache.getBookTitleModel(book, mCurrentShelfId)
                    }
                    startAllContentsDownload()
                }
                Event.Menu.CancelDownload -> cancelAllContentsDownloadInGroup()
            }
            is Event.Navigation -> when (event) {
                // An empty path gives the store's top page.
                Event.Navigation.Top         -> (requireActivity() as BSFragmentActivity).showStoreForDesignatedUrl(storePageUrl(""))
                Event.Navigation.Store       -> (requireActivity() as BSFragmentActivity).showStore()
                Event.Navigation.Ranking        -> (requireActivity() as BSFragmentActivity).showStoreForDesignatedUrl(storePageUrl(BSFragmentActivity.resources.getString("RankingURL")))
                Event.Navigation.Search -> shelfNavigationActions.openSearch()
                Event.Navigation.Login               -> accountActions.openAccountSettings()
                Event.Navigation.Account           -> accountActions.openAccountSettings()
                Event.Navigation.Back                  -> backKeyActions.launchBackKey()
            }
        }
    }

    override fun onRefreshData() {
        submitPurchasedBooks()
    }

    /**
     * Returns early when the argument already matches isEdit, so padding and the view model's edit
     * callbacks run only on a real change.
     */
    override fun changeMode(z1: Boolean) {
        if(z1 == isEdit){
            // 変更なし
            return
        }
        super.changeMode(z1)
        applyGridPadding()
        // Reads isEdit as super.changeMode left it, not the argument.
        if(isEdit) {
            viewModel.onEnterEditMode()
        } else {
            viewModel.onExitEditMode()
        }
    }

    override fun notifySelectionChanged() {
        // Selection callbacks can arrive while the fragment is detached; these are dropped before
        // they reach the view model's edit delegate.
        if (!isAdded) return
        viewModel.editModeDelegate.updateSelectionState(mSelectedContentsId)
    }


    override fun onResume() {
        super.onResume()
        // Pushes the current purchased books before refreshing, so the view model works from this
        // resume's contents.
        submitPurchasedBooks()
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (!isAdded) {
            // フラグメントが無効な場合は何もしない
            return
        }
        super.onViewCreated(view, bundle)
        view.findViewById<GridView>(R.id.shelf_viw_gridview)?.apply {
            // Lets grid rows scroll under the bottom padding applied by applyGridPadding instead
            // of being clipped at it.
            clipToPadding = false
        }
        view.findViewById<RelativeLayout>(R.id.shelf_lyt_headerfooter)?.let { applyTopInsetPadding(it) }
        // Recomputes padding on every insets change and returns the insets unconsumed.
        view.setOnApplyWindowInsetsListener { _, insets ->
            applyGridPadding()
            insets
        }
        observeShelfViewModel(this, viewModel)
        observeTopAppBar(this, viewModel, editController, false)
        viewLifecycleOwner.lifecycleScope.launch {
            ViewLifecycleStartJob(this@GroupShelfFragment)()
        }
        collectEventsWhenStarted(this, viewModel.effect) { event ->
            handleEvent(event)
        }
        // Launched in the view lifecycle scope, so the job ends when the view is destroyed and the
        // next view can start a new one.
        if(syncJob?.isActive != true){
            AppLogger.log("GroupGridView: Start Sync")
            syncJob = viewModel.badgeFlow
                .onEach {
                    // 表示中のフラグメントである場合のみ更新する
                    if ((activity as? BSFragmentActivity)?.getCurFragment() == this@GroupShelfFragment) {
                        viewModel.refresh()
                    }
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
        // Initial refresh once all observers are wired.
        viewModel.refresh()
    }






    /**
     * Pushes purchased books again after the base class rebuilds its view data.
     */
    override fun updateViewData(z1: Boolean) {
        super.updateViewData(z1)
        submitPurchasedBooks()
    }
}

/** A store page by its path on the site; an empty path is the store's top page (as BSFragmentActivity.showStore builds it). */
internal fun storePageUrl(path: String): String = WebViewUtil.getBLSiteFixURLwithAff(
    BSFragmentActivity.resources.getString("protocolHttps").trim(), path.trim())
