/*
 * ViewModel that keeps splash UI state in a MutableStateFlow and one-off PermissionRequest events
 * in a MutableSharedFlow, each exposed read-only; title is read at the moment an event is emitted.
 */
package app.onboarding

import onboarding.PermissionRequest

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class PurchaseAction(
    analyticsLogger: AnalyticsLogger
) : ViewModel() {
    val analyticsLogger: AnalyticsLogger = analyticsLogger
    val uiState = MutableStateFlow(
        SplashUiState(false, false)
    )
    val uiStateFlow = uiState.asStateFlow()
    /**
     * This flow has no replay or buffer, so events emitted while nothing collects are dropped.
     */
    internal val eventBus = MutableSharedFlow<PermissionRequest>()
    val eventFlow = eventBus.asSharedFlow()
    var title: String? = null
}
