/*
 * Mirrors four repository boolean flows into one AddShelfUiState and builds the top app bar from
 * it on demand. The sync and acquisition flags set the bar's busy flag, and the login flag decides
 * whether the bar shows its only item. Selecting that item sends a one-shot navigation event
 * through uiEvents.
 */
package addshelf

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.DrawableIconSource
import app.trailing.ItemId
import app.trailing.TrailingIcon
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository
import topbar.NoBadge
import topbar.TopBarItem

/** The add-shelf page's top app bar: its state follows the repositories, its one item opens the unpurchased books. */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
class TopAppBarViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    private val analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract,
) : ViewModel(), TopAppBarController {

    /** Written by the Set*Continuation lambdas, one flag each. */
    @JvmField
    val uiState = MutableStateFlow(AddShelfUiState(false, false, false, false))
    val state: StateFlow<AddShelfUiState> = uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is lost. One spare slot plus
     * DROP_OLDEST means emit never suspends, and a newer event replaces one that is still unread.
     */
    private val events = MutableSharedFlow<AddShelfAction>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val uiEvents: SharedFlow<AddShelfAction> = events.asSharedFlow()

    init {
        // Each collection runs in viewModelScope, so all four stop when the view model is cleared.
        // Their order does not matter, because each writes only its own flag.
        syncRepository.isSyncing.onEach(SetIsSyncingContinuation(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring().onEach(SetIsAcquiringContinuation(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        syncRepository.isSyncFeatureEnabled.onEach(SetIsSyncFeatureEnabledContinuation(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        accountRepository.isCorrectAccountFlow.onEach(SetIsLoggedInContinuation(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
    }

    /**
     * Reads a single snapshot of uiState and does not watch it, so the bar only changes when this
     * is called again.
     */
    override fun refreshTopAppBar() {
        val current = uiState.value
        // Logged out, the bar has no items; the unpurchased-books item carries the repository's badge.
        val items = if (current.isLoggedIn) {
            listOf(TopBarItem(TrailingIcon(ItemId.UnpurchasedBooks, R.string.home_unpurchased_sequel_title, R.string.home_unpurchased_sequel_title, DrawableIconSource(R.drawable.shelf_action_unpurchased_sequel)), true, NoBadge))
        } else {
            emptyList()
        }
        // The busy flag is true if either job runs. For example, isSyncing false and isAcquiring
        // true gives true.
        topAppBarStateDelegate.updateTopAppBar(items, null, null, current.isSyncing || current.isAcquiring)
    }

    override fun onItemSelected(itemId: ItemId) {
        // Every other item id is ignored.
        if (itemId == ItemId.UnpurchasedBooks) {
            viewModelScope.launch { events.emit(ToUnpurchasedBooks.INSTANCE) }
        }
    }
}
