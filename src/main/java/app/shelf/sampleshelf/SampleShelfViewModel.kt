/*
 * Holds the sample shelf's UI state and builds the shared top bar from it. Sync, acquisition,
 * account and edit-mode sources each write their own fields of one StateFlow, and the fragment
 * writes canArrange. refreshTopAppBar reads a single snapshot of that state. From it the method
 * picks the title, the options and the item set, and hands the result to TopAppBarStateDelegate.
 * Bar clicks come back through onItemSelected and leave as one-shot events for the fragment to act
 * on.
 */
package app.shelf.sampleshelf

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.trailing.DrawableIconSource
import app.trailing.EmptyStateMarker
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.workdb.CollectionsUtil
import topbar.NoBadge
import topbar.TopBarItem
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.util.DeviceSizeChecker
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.display.AppLogger
import menu.MenuItems
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository

class SampleShelfViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    private val deviceSizeChecker: DeviceSizeChecker,
    analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract,
    koin: Koin,
) : ViewModel(), TopAppBarController, ViewModelBinding {

    // --- Event ---
    private val _events = MutableSharedFlow<Event>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * With one extra buffer slot and DROP_OLDEST, emit never suspends, so a burst of clicks keeps
     * only the newest event. Since there is no replay, an event emitted with no collector is lost.
     */
    val eventFlow = _events.asSharedFlow()

    // --- UI State ---
    val _uiState = MutableStateFlow(SampleShelfUiState(isSyncing = false, isAcquiring = false, isSyncFeatureEnabled = true, isLoggedIn = false, isEditMode = false, canArrange = false, selectedBookIds = emptySet()))
    /**
     * The mutable flow is public because the fragment writes canArrange into it directly. At
     * start, sync is marked enabled and every other flag is false or empty.
     */
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * The delegate receives viewModelScope, so its work ends when this view model is cleared.
     */
    val editModeDelegate: EditModeDelegate = koin.get { parametersOf(viewModelScope) }

    /**
     * Emits whenever the UI state or either history badge flag changes; the fragment uses each
     * emission only as a signal to rebuild the bar.
     */
    val badgeFlow = combine(
        _uiState,
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge,
    ) { state, showNewVolumeItemBadge, showKebabMenuBadge ->
        Triple(state, showNewVolumeItemBadge, showKebabMenuBadge)
    }

    // --- Business Logic ---
    init {
        // Each of these sources sets its flag of the UI state; the bar is rebuilt from it by the
        // fragment's badge observer while this shelf is the page shown (the bar is shared by the
        // pages, and this one is kept alive beside the home).
        syncRepository.isSyncing.onEach { value ->
            _uiState.update { it.copy(isSyncing = value) }
        }.launchIn(viewModelScope)

        syncRepository.isSyncFeatureEnabled.onEach { value ->
            _uiState.update { it.copy(isSyncFeatureEnabled = value) }
        }.launchIn(viewModelScope)

        contentsAcquisitionRepository.isAcquiring().onEach { value ->
            _uiState.update { it.copy(isAcquiring = value) }
        }.launchIn(viewModelScope)

        accountRepository.isCorrectAccountFlow.onEach { value ->
            _uiState.update { it.copy(isLoggedIn = value) }
        }.launchIn(viewModelScope)

        // The pair is deduplicated so an unchanged mode and selection does not copy state again.
        combine(
            editModeDelegate.isEditMode,
            editModeDelegate.selectedBookIds,
        ) { isEditMode, selectedBookIds -> isEditMode to selectedBookIds }
            .distinctUntilChanged()
            .onEach { (isEditMode, selectedBookIds) ->
                _uiState.update { it.copy(isEditMode = isEditMode, selectedBookIds = selectedBookIds) }
            }.launchIn(viewModelScope)
    }

    /**
     * Exposes the delegate's own flow rather than the copy held in the UI state.
     */
    override val isEditMode = editModeDelegate.isEditMode
    val selectedBookIds = editModeDelegate.selectedBookIds

    /**
     * The two branches differ only in the flag, which records the mode at click time so the
     * fragment acts on that mode even if it changes before the event is handled.
     */
    override fun onItemSelected(itemId: ItemId) {
        when {
            _uiState.value.isEditMode -> viewModelScope.launch {
                _events.emit(Event.OnTopAppBarItemClick(itemId, isEditMode = true))
            }
            else -> viewModelScope.launch {
                _events.emit(Event.OnTopAppBarItemClick(itemId, isEditMode = false))
            }
        }
    }

    // --- TopAppBar ---
    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        // A single snapshot keeps the title, options, items and flags consistent with one another.
        val uiState = this._uiState.value
        val isEditMode = uiState.isEditMode
        // Here isSelectMode is taken from the login flag, so a logged-in user outside edit mode
        // gets the full item set.
        val isSelectMode = uiState.isLoggedIn
        val titleResId = when {
            isEditMode -> R.string.BUTTON_SAMPLE
            else -> null
        }
        // Options are EmptyStateMarker in edit mode, ItemId.MenuItem when logged in and null
        // otherwise.
        val options = when {
            isEditMode -> CollectionsUtil.itemOptionsOf(EmptyStateMarker)
            isSelectMode -> CollectionsUtil.itemOptionsOf(ItemId.MenuItem)
            else -> null
        }
        val isTablet = deviceSizeChecker.isTablet()
        // There are three item sets: two items in edit mode, search and login when logged out, and
        // twelve items when logged in outside edit mode.
        val defaultItems: List<Identifiable> = when {
            isEditMode -> listOf(
                MenuItems.deleteIcon(),
                MenuItems.downloadIcon(),
            )

            !isSelectMode -> listOf(
                MenuItems.searchIcon(),
                MenuItems.loginIcon(),
            )

            else -> buildList {
                add(MenuItems.searchIcon())
                // The second logged-in item depends on the device: tablets get the new-volume
                // icon, other devices the ribbon detail.
                add(if (isTablet) MenuItems.newVolumeIcon() else MenuItems.ribbonDetail())
                // This item carries ItemId.MenuItem, which the fragment turns into
                // downloadQueue.selectIcon() when clicked outside edit mode.
                add(TrailingIcon(ItemId.MenuItem, 2131821545, 2131821545, DrawableIconSource(2131230927)))
                add(MenuItems.bookLifecycle())
                add(MenuItems.editSelection())
                add(MenuItems.purchaseBooks())
                add(MenuItems.closeShelf())
                add(MenuItems.deleteSelection())
                add(MenuItems.download())
                add(MenuItems.multiSelect())
                add(MenuItems.pageLayout())
                add(MenuItems.sortOrder())
            }
        }
        // Download and delete need at least one selected id; edit follows
        // canArrange; every other item stays enabled.
        val items = defaultItems.map { defaultItem ->
            val isEnabled = when (defaultItem.id) {
                ItemId.Download,
                ItemId.DeleteItem -> uiState.selectedBookIds.isNotEmpty()
                ItemId.EditModeItem -> uiState.canArrange
                else -> true
            }
            TopBarItem(defaultItem, isEnabled, NoBadge)
        }
        // The sync, acquisition and sync-feature flags go along with the items, so the bar
        // reflects them on every rebuild.
        topAppBarStateDelegate.updateTopAppBar(
            items,
            titleResId,
            options,
            uiState.isSyncing,
            uiState.isAcquiring,
            uiState.isSyncFeatureEnabled,
        )
    }

    /**
     * Mode changes go through the delegate, and its flows then feed isEditMode back into the UI
     * state through the combine in init.
     */
    override fun onEnterEditMode() {
        editModeDelegate.onEnterEditMode()
    }

    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }

    /**
     * Holds a single case, so the fragment's when covers every event.
     */
    sealed interface Event {
        data class OnTopAppBarItemClick(val itemId: ItemId, val isEditMode: Boolean) : Event
    }
}
