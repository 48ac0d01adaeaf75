/*
 * Holds the home screen's state and its top app bar logic. The init block starts four collectors
 * in viewModelScope that feed sync, acquisition and account flags from the repositories into
 * stateFlow, and uiState and uiStateWithBadges expose that state to observers. refreshTopAppBar
 * turns a snapshot of the state into the bar's entries and flags and hands them to
 * topAppBarStateDelegate. onItemSelected maps a chosen bar item to an event object sent on events.
 * The bar is built only when refreshTopAppBar is called, so it shows the state as of that call.
 */
package home

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.display.AppLogger
import app.menu.TopAppBarItems
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository
import app.topbar.TopAppBarController
import app.trailing.DrawableIconSource
import app.trailing.EmptyStateMarker
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.workdb.CollectionsUtil
import menu.MenuItems
import topbar.NoBadge
import topbar.TopBarItem
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The suppression covers the casts of the Set*FlagJob objects to suspend (Boolean) -> Unit in
 * init, which the compiler cannot check.
 */
@Suppress("UNCHECKED_CAST")
class HomeViewModel(
    val topAppBarStateDelegate: TopAppBarStateDelegate,
    analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract
) : ViewModel(), TopAppBarController {

    // Event/UI State
    private val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * The flow has no replay and one extra buffer slot that drops the oldest, so emit never
     * suspends. An event sent while nobody is subscribed is lost, and a slow collector gets only
     * the latest pending event.
     */
    val events: SharedFlow<Any> = eventFlow.asSharedFlow()
    /**
     * Sync and login start off until the repository flows in init report otherwise; the sync
     * feature starts enabled. Written by the Set*FlagJob lambdas, one flag each.
     */
    @JvmField
    val stateFlow = MutableStateFlow(
        HomeUiState(
            isSyncing = false,
            isAcquiring = false,
            isSyncFeatureEnabled = true,
            isLoggedIn = false,
            books = emptyList()
        )
    )
    /**
     * A read-only view of the same state, while writes go through stateFlow, which stays public.
     * uiStateWithBadges passes this same value through unchanged, so the badge flags only make it
     * emit again.
     */
    val uiState: StateFlow<HomeUiState> = stateFlow.asStateFlow()

    // Emits again whenever the state or one of the badge flags changes
    val uiStateWithBadges = combine(
        stateFlow,
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge
    ) { uiState, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge ->
        uiState
    }

    /**
     * Each flow updates one field through copy on the current value, so the fields change
     * independently and all collection stops when viewModelScope is cancelled.
     */
    init {
        // Each onEach is launched as its own collector, so the four flows update the state in no
        // fixed order, and a flag keeps its default until its flow first emits.
        syncRepository.isSyncing.onEach(SetSecondFlagJob(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)

        syncRepository.isSyncFeatureEnabled.onEach(SetThirdFlagJob(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)

        // isAcquiring() is called once here, and the flow it returns then is the one collected for
        // the view model's life.
        contentsAcquisitionRepository.isAcquiring().onEach(SetFourthFlagJob(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)

        // Login state follows whether the account is the correct one, not merely whether one
        // exists.
        accountRepository.isCorrectAccountFlow.onEach(SetFirstFlagJob(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
    }

    /**
     * Builds the bar from the state snapshot at call time; callers must invoke it again after
     * state changes, which the fragment does through uiStateWithBadges.
     */
    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        // Read once so the entries and the three flags passed below come from the same state, even
        // if a collector writes meanwhile.
        val state = stateFlow.value

        // List order is the order the entries are shown; logged-out users get only two entries.
        val trailingItems = if (state.isLoggedIn) {
            buildList<Identifiable> {
                add(MenuItems.searchIcon())
                add(TopAppBarItems.syncItem())
                add(TopAppBarItems.readingItem())
                add(TopAppBarItems.downloadItem())
                // Built here instead of in TopAppBarItems; selecting it emits TextSourceListener
                // in onItemSelected.
                add(TrailingIcon(ItemId.TextLogout, R.string.text_logout, R.string.text_logout, DrawableIconSource(R.drawable.info)))
                add(TopAppBarItems.storeItem())
                add(TopAppBarItems.searchItem())
                add(TopAppBarItems.helpItem())
                add(TopAppBarItems.trialItem())
                add(TopAppBarItems.preferenceItem())
            }
        } else {
            buildList<Identifiable> {
                add(MenuItems.searchIcon())
                add(MenuItems.loginIcon())
            }
        }

        // No title is shown while logged out.
        val titleSource = if (state.isLoggedIn) CollectionsUtil.itemOptionsOf(EmptyStateMarker) else null
        // Every entry goes in with true and NoBadge, whatever the badge flags say.
        topAppBarStateDelegate.updateTopAppBar(
            trailingItems.map { TopBarItem(it, true, NoBadge) },
            null,
            titleSource,
            state.isSyncing,
            state.isAcquiring,
            state.isSyncFeatureEnabled
        )
    }

    /**
     * Runs in viewModelScope, so a selection made just before the view model is cleared may never
     * emit.
     */
    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch {
            // Menu items without a matching event are ignored
            val event: Any? = when (itemId) {
                ItemId.Back -> BackPressListener
                ItemId.Logout -> LogoutListener
                ItemId.Sync -> SyncListener
                ItemId.BookForReading -> ReadingListener
                ItemId.Download -> DownloadListener
                ItemId.TextLogout -> TextSourceListener
                ItemId.ShopLink -> StoreListener
                ItemId.SearchItem -> SearchListener
                ItemId.Help -> HelpListener
                ItemId.Settings -> PreferenceManager2
                ItemId.Trial -> TrialListener
                // the logged-out bar's ログイン (MenuItems.loginIcon) opens the same account page
                ItemId.AccountChange, ItemId.Login -> AccountListener
                else -> null
            }
            // Unmapped ids produce no event at all rather than a null emission.
            if (event != null) {
                // Because of the drop-oldest buffer this returns at once, so the coroutine ends
                // right after.
                eventFlow.emit(event)
            }
        }
    }
}
