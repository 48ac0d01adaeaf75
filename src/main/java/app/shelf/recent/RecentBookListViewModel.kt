/*
 * switchingFlow folds the sync and acquisition flags into one busy flag, and refreshTopAppBar
 * reads its current value when it builds the bar, so a later change to switchingFlow does not
 * rebuild the bar by itself. A tapped item id goes, together with this view model, to
 * dispatchEventCoroutine in viewModelScope, and the screen takes its Events from eventFlow.
 */
package app.shelf.recent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.DeleteHistory
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.TrailingText
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import repository.ContentsAcquisitionContract
import repository.SyncRepository
import topbar.NoBadge
import topbar.TopBarItem

/** The recently-read list's top app bar: back, and deleting the history, disabled while the shelf is busy. */
class RecentBookListViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
) : ViewModel(), TopAppBarController {

    /** The one-shot actions the screen carries out. */
    sealed interface Event

    /**
     * One spare slot with DROP_OLDEST keeps emit from ever suspending: a second event sent before
     * the screen takes the first replaces it, and with no replay an event sent while nothing
     * collects is lost.
     */
    val uiEvents = MutableSharedFlow<Event>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val eventFlow: SharedFlow<Event> = uiEvents.asSharedFlow()

    /** True while a sync or an acquisition runs. */
    val switchingFlow: StateFlow<Boolean> = combine(syncRepository.isSyncing, contentsAcquisitionRepository.isAcquiring()) { syncing, acquiring ->
        syncing || acquiring
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun refresh() = refreshTopAppBar()

    /**
     * Built from a single read of switchingFlow.value: while busy the delete item is disabled and
     * the last argument passes true. switchingFlow is false until both sources have emitted once,
     * since combine waits for a value from each.
     */
    override fun refreshTopAppBar() {
        topAppBarStateDelegate.updateTopAppBar(
            listOf(TopBarItem(TrailingText(DeleteHistory.INSTANCE, R.string.delete_remove_latest_history, R.string.delete_remove_latest_history), !switchingFlow.value, NoBadge)),
            R.string.lanretro_recent,
            CollectionsUtil.itemOptionsOf(EmptyStateMarker),
            switchingFlow.value,
        )
    }

    /**
     * launch returns at once; after viewModelScope is cancelled, a tap starts nothing.
     */
    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch { dispatchEventCoroutine(itemId, this@RecentBookListViewModel) }
    }
}

/**
 * Each event is a single object, so the screen can match it in a when with no fields to read.
 */
object DeleteHistoryEvent : RecentBookListViewModel.Event

object BackPressEvent : RecentBookListViewModel.Event
