/*
 * Forwards top app bar taps into a shared presenter and exposes the history repository to
 * ClearBadgesSuspend. The presenter comes from Koin and is given this view model's viewModelScope
 * and the bar state taken from the binding. onElementClick and getFlow both go through that
 * presenter.
 */
package app.feature.dispatch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appbar.ComposeActivityBinding
import repository.HistoryRepositoryContract
import app.analytics.AnalyticsAction
import app.editmode.TopAppBarState
import app.trailing.ItemId
import kotlinx.coroutines.launch
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

internal class ActivityViewModel(
    topAppBarStateHolder: ComposeActivityBinding,
    topAppBarStateDelegate: TopAppBarStateDelegate,
    historyRepository: HistoryRepositoryContract,
    koin: Koin,
) : ViewModel(),
    AnalyticsAction {
    val historyRepository: HistoryRepositoryContract = historyRepository

    internal val topAppBarState = topAppBarStateHolder.state
    /**
     * topAppBarState is declared above this line, so it is already set when it is passed as a Koin
     * parameter; swapping the two declarations would pass null.
     */
    internal val presenter: TopAppBarState = koin.get<TopAppBarState> {
        parametersOf(viewModelScope, topAppBarState)
    }
    override fun getFlow() = presenter.getFlow()

    /** A tap on a bar item: its id goes to the pages' bar observers (ActivityEventDispatcher kind 19). */
    fun onElementClick(itemId: ItemId) {
        // Emitting inside a launched coroutine lets plain, non-suspending click handlers call
        // this.
        presenter.scope.launch { presenter.stateFlow.emit(itemId) }
    }
}
