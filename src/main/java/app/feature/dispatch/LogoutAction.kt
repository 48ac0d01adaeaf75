/*
 * Gives the top app bar the same wiring as ActivityViewModel, without a history repository. The
 * presenter is built from Koin with viewModelScope and the binding's bar state. Bar taps are
 * emitted into its state flow, and getFlow reads from it.
 */
package app.feature.dispatch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appbar.ComposeActivityBinding
import app.analytics.AnalyticsAction
import app.editmode.TopAppBarState
import app.trailing.ItemId
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

internal class LogoutAction(
    topAppBarStateHolder: ComposeActivityBinding,
    koin: Koin,
) : ViewModel(),
    AnalyticsAction {
    internal val topAppBarState = topAppBarStateHolder.state
    /**
     * This must stay below topAppBarState so that the parameter is initialized before Koin
     * receives it.
     */
    internal val presenter: TopAppBarState = koin.get<TopAppBarState> {
        parametersOf(viewModelScope, topAppBarState)
    }
    override fun getFlow() = presenter.getFlow()

    /** A tap on a bar item: its id goes to the pages' bar observers (ActivityEventDispatcher kind 19). */
    fun onElementClick(itemId: ItemId) {
        presenter.scope.launch { presenter.stateFlow.emit(itemId) }
    }
}
