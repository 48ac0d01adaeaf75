/*
 * Keeps the state of a book group shelf screen and turns it into the top app bar and into one-shot
 * events for the fragment. The flows started in init copy sync, acquisition, edit-mode and
 * download state into uiState. refreshTopAppBar reads one snapshot of uiState and builds the bar
 * from it. onItemSelected maps a tapped bar item to an Event on effect. The fragment passes in the
 * shelf's books through updateDownloadableBooks. A change to the books changes the download menu
 * state, but the bar is redrawn only when refreshTopAppBar or refresh is called.
 */
package app.shelf.group

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.trailing.DownloadAllItemId
import app.trailing.DrawableIconSource
import app.trailing.EditModeNavigationItemId
import app.trailing.EighthActionItemId
import app.trailing.EmptyStateMarker
import app.trailing.ItemOptions
import app.trailing.EnterEditModeItemId
import app.trailing.FifthActionItemId
import app.trailing.FirstActionItemId
import app.trailing.FirstSelectionActionItemId
import app.trailing.FourthActionItemId
import app.trailing.ItemId
import app.trailing.NinthActionItemId
import app.trailing.SecondActionItemId
import app.trailing.SecondSelectionActionItemId
import app.trailing.SeventhActionItemId
import app.trailing.SixthActionItemId
import app.trailing.StopDownloadItemId
import app.trailing.ThirdActionItemId
import app.trailing.TrailingIcon
import topbar.NoBadge
import topbar.TopBarItem
import app.display.AppLogger
import analytics.AnalyticsLogger
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import jp.telbevo.reader.domain.usecase.GetDownloadableBooksForGroupUseCase
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import menu.acquireMenuItem
import menu.archiveMenuItem
import menu.fifthBrowseMenuItem
import menu.firstBrowseMenuItem
import menu.fourthBrowseMenuItem
import menu.newIconMenuItem
import menu.secondBrowseMenuItem
import menu.seventhBrowseMenuItem
import menu.sixthBrowseMenuItem
import menu.thirdBrowseMenuItem
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import repository.ContentsAcquisitionContract
import domain.DownloadRepositoryContractAlt
import repository.HistoryRepositoryContract
import repository.SyncRepository

/**
 * The cast warnings are suppressed because each updater object in init is cast to the suspend
 * function type that onEach expects.
 */
@Suppress("UNCHECKED_CAST")
internal class BookGroupViewModel(
    private val titleId: String,
    private val groupId: Int,
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    downloadRepository: DownloadRepositoryContractAlt,
    private val getDownloadableBooksUseCase: GetDownloadableBooksForGroupUseCase,
    koin: Koin,
) : ViewModel(),
    TopAppBarController,
    ViewModelBinding {
    /**
     * The delegate is resolved from Koin with this view model's viewModelScope as its parameter,
     * and it owns the edit-mode flag and the selected book ids.
     */
    val editModeDelegate: EditModeDelegate = koin.get { parametersOf(viewModelScope) }
    private val editModeFlow = editModeDelegate.isEditMode
    /** Written by the *Updater lambdas that the flows in init run, one field each. */
    @JvmField
    val uiState =
        MutableStateFlow(
            BookGroupViewUiState(
                isEditMode = false,
                isSyncing = false,
                isAcquiring = false,
                isSyncFeatureEnabled = true,
                books = emptyList(),
                selectedBookIds = emptySet(),
                downloadMenuState = DownloadMenuUiState.DISABLED,
            ),
        )
    /**
     * Read-only view of uiState; writes still go through uiState itself.
     */
    val state = uiState.asStateFlow()
    /**
     * Emits the current state again whenever either badge flag changes, so badge observers redraw
     * even though the flag values themselves are dropped here. A change of the books alone emits
     * nothing: the fragment's redraw sends them through updateDownloadableBooks, and would repeat.
     */
    val badgeFlow =
        combine(
            uiState.distinctUntilChangedBy { it.copy(books = emptyList()) },
            historyRepository.shouldShowNewVolumeItemBadge,
            historyRepository.shouldShowKebabMenuBadge,
        ) { currentState, _, _ ->
            currentState
        }
    /**
     * Filled asynchronously by updateDownloadableBooks, so it can hold the previous group's result
     * until the use case returns.
     */
    val downloadableBooks = ArrayList<BookTitleModelSmall>()

    /**
     * No replay buffer, so an event emitted while nobody collects effect is not delivered later.
     */
    private val _effect = MutableSharedFlow<Event>()
    val effect = _effect.asSharedFlow()

    /**
     * Every collector below runs in viewModelScope, so all of them stop when the view model is
     * cleared.
     */
    init {
        syncRepository
            .isSyncing
            .onEach(SetShowAllUpdater(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        syncRepository
            .isSyncFeatureEnabled
            .onEach(SetShowStopUpdater(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        contentsAcquisitionRepository
            .isAcquiring()
            .onEach(SetShowSettingUpdater(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        // Edit mode and selection are paired and deduplicated, so the updater runs only when one
        // of them actually changes.
        combine(editModeDelegate.isEditMode, editModeDelegate.selectedBookIds) { isEditMode, selectedItemIds ->
            isEditMode to selectedItemIds
        }.distinctUntilChanged().onEach(SetStopDownloadUpdater(this, null) as suspend (Pair<Boolean, Set<String>>) -> Unit).launchIn(viewModelScope)

        // Recomputes the download menu state whenever the book list changes or the set of
        // downloading content ids changes.
        combine(
            uiState.map { it.books }.distinctUntilChanged(),
            downloadRepository.downloadingContentIds,
        ) { books, downloadingContentIds ->
            // A book that is still downloading offers "stop"; otherwise any supported, downloadable book offers "download all".
            when {
                // An empty shelf offers no download action, even while other content is
                // downloading.
                books.isEmpty() -> DownloadMenuUiState.DISABLED
                // Stop takes priority: one downloading book is enough, whatever the other books'
                // status is.
                books.any { downloadingContentIds.contains(it.contentsID) } -> DownloadMenuUiState.SHOW_DOWNLOAD_STOP
                // For example, a book with supported "1" and status STATUS_DOWNLOAD_RESUME yields
                // SHOW_DOWNLOAD_ALL. The same book with supported "0" yields DISABLED.
                books.any {
                    it.supported == "1" &&
                        (it.status == BookTitleModel.STATUS.STATUS_NORMAL ||
                            it.status == BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME)
                } -> DownloadMenuUiState.SHOW_DOWNLOAD_ALL
                else -> DownloadMenuUiState.DISABLED
            }
        }.onEach(ShowDownloadAllUpdater(this, null) as suspend (DownloadMenuUiState) -> Unit).launchIn(viewModelScope)
    }

    /**
     * Reads uiState once into locals, so the title, the items and the enabled flags all come from
     * one consistent snapshot.
     */
    override fun refreshTopAppBar() {
        AppLogger.log("画面アクティブ化：TopAppBarを更新")
        val currentState = uiState.value
        val isEditMode = currentState.isEditMode
        val isSyncing = currentState.isSyncing
        val isAcquiring = currentState.isAcquiring
        val isSyncFeatureEnabled = currentState.isSyncFeatureEnabled
        val hasSelection = currentState.selectedBookIds.isNotEmpty()
        val downloadMenuState = currentState.downloadMenuState
        // In edit mode the bar shows a fixed title resource; null leaves the title to the
        // delegate.
        val title = if (isEditMode) 2131821154 else null
        // Outside edit mode EmptyStateMarker stands where the edit-mode navigation item would be.
        val navigationIcon =
            if (isEditMode) ItemOptions(EditModeNavigationItemId) else ItemOptions(EmptyStateMarker)
        val items =
            if (isEditMode) {
                listOf(
                    newIconMenuItem(),
                    archiveMenuItem(),
                )
            } else {
                // The order of the add calls is the order of the items handed to the delegate.
                buildList {
                    add(acquireMenuItem())
                    add(TrailingIcon(EnterEditModeItemId, 2131821553, 2131821553, DrawableIconSource(2131230923)))
                    add(firstBrowseMenuItem())
                    add(secondBrowseMenuItem())
                    add(thirdBrowseMenuItem())
                    add(fourthBrowseMenuItem())
                    // Only one of the two download slots is added. DISABLED still adds the
                    // download-all item, which is then shown disabled below.
                    when (downloadMenuState) {
                        DownloadMenuUiState.SHOW_DOWNLOAD_STOP ->
                            add(TrailingIcon(StopDownloadItemId, 2131821557, 2131821557, DrawableIconSource(2131230941)))
                        else ->
                            add(TrailingIcon(DownloadAllItemId, 2131821547, 2131821547, DrawableIconSource(2131230940)))
                    }
                    add(fifthBrowseMenuItem())
                    add(sixthBrowseMenuItem())
                    add(seventhBrowseMenuItem())
                }
            }

        // Each item is wrapped with its enabled flag and no badge; badges are not set here.
        topAppBarStateDelegate.updateTopAppBar(
            items.map { item ->
                val isEnabled =
                    when (item.id) {
                        // For example, with state DISABLED the download-all item is present but
                        // disabled. With SHOW_DOWNLOAD_ALL it is enabled.
                        DownloadAllItemId -> downloadMenuState != DownloadMenuUiState.DISABLED
                        // Selection actions are enabled only when at least one book is selected;
                        // every other item is enabled.
                        FirstSelectionActionItemId, SecondSelectionActionItemId -> hasSelection
                        else -> true
                    }
                TopBarItem(item, isEnabled, NoBadge)
            },
            title,
            navigationIcon,
            isSyncing,
            isAcquiring,
            isSyncFeatureEnabled,
        )
    }

    /**
     * Edit mode is read once, up front. The branch chosen depends on that value, even if edit mode
     * changes before the launched coroutine runs.
     */
    override fun onItemSelected(itemId: ItemId) {
        if (uiState.value.isEditMode) {
            viewModelScope.launch {
                val currentState = uiState.value
                val event: Event? =
                    when (itemId) {
                        EditModeNavigationItemId -> Event.Edit.ExitEditMode
                        FirstSelectionActionItemId -> {
                            // The selection actions are ignored while a sync or an acquisition is
                            // running, and also when nothing is selected.
                            if (currentState.isSyncing || currentState.isAcquiring) return@launch
                            if (currentState.selectedBookIds.isEmpty()) return@launch
                            Event.Edit.NewIconDialog
                        }
                        SecondSelectionActionItemId -> {
                            if (currentState.isSyncing || currentState.isAcquiring) return@launch
                            if (currentState.selectedBookIds.isEmpty()) return@launch
                            Event.Edit.ArchiveConfirmation
                        }
                        else -> null
                    }
                if (event != null) {
                    _effect.emit(event)
                }
            }
            // Returns so that items tapped in edit mode never reach the normal mapping below.
            return
        }
        viewModelScope.launch {
            val currentState = uiState.value
            val event: Event? =
                when (itemId) {
                    FirstActionItemId -> Event.ReportError
                    SecondActionItemId -> Event.Navigation.Top
                    // Entering edit mode is done directly rather than as an event, and it is
                    // skipped during a sync or an acquisition.
                    EnterEditModeItemId -> {
                        if (!currentState.isSyncing && !currentState.isAcquiring) {
                            onEnterEditMode()
                        }
                        // Returns in both cases, so entering edit mode never emits an event.
                        return@launch
                    }
                    ThirdActionItemId -> Event.Navigation.Store
                    FourthActionItemId -> Event.Navigation.Ranking
                    FifthActionItemId -> Event.Navigation.Search
                    DownloadAllItemId -> Event.Menu.DownloadAll
                    StopDownloadItemId -> Event.Menu.CancelDownload
                    SixthActionItemId -> Event.Navigation.Login
                    SeventhActionItemId -> Event.Navigation.Account
                    EighthActionItemId -> Event.Navigation.Back
                    NinthActionItemId -> Event.Menu.OtherMenu
                    else -> null
                }
            if (event != null) {
                _effect.emit(event)
            }
        }
    }

    /**
     * Storing the books first lets the download menu flow in init react right away. The use case
     * call fills downloadableBooks later.
     */
    fun updateDownloadableBooks(itemList: List<BookTitleModelSmall>) {
        uiState.update { it.copy(books = itemList) }
        // The list is cleared only after the use case returns, so readers never see it empty
        // between the two steps.
        viewModelScope.launch {
            val books = getDownloadableBooksUseCase(titleId, groupId)
            downloadableBooks.clear()
            downloadableBooks.addAll(books)
        }
    }

    /**
     * Exposes the delegate's flow directly, so this flag can change before uiState.isEditMode
     * does.
     */
    override val isEditMode = editModeFlow
    override fun onEnterEditMode() {
        editModeDelegate.onEnterEditMode()
    }

    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }

    /** Redraws the top app bar from the current state. */
    fun refresh() = refreshTopAppBar()

    /** The one-shot actions the group shelf's fragments carry out, one for each bar item. */
    sealed interface Event {
        // Carries no data; the fragment decides how to act on it.
        object ReportError : Event

        sealed interface Edit : Event {
            object NewIconDialog : Edit
            object ArchiveConfirmation : Edit
            object ExitEditMode : Edit
        }

        sealed interface Menu : Event {
            object OtherMenu : Menu
            object DownloadAll : Menu
            object CancelDownload : Menu
        }

        sealed interface Navigation : Event {
            object Top : Navigation
            object Store : Navigation
            object Ranking : Navigation
            object Search : Navigation
            object Login : Navigation
            object Account : Navigation
            object Back : Navigation
        }
    }
}
