/*
 * Owns the event flow that the collect actions emit item ids into, and exposes it read-only
 * through getFlow.
 */
package app.editmode

import app.analytics.AnalyticsAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class TopAppBarState(
    val scope: CoroutineScope,
    val topAppBarStateFlow: StateFlow<*>,
) : AnalyticsAction {
    /**
     * With default settings there is no replay or buffer. emit suspends until every current
     * subscriber has the value, and the value is lost if none exist.
     */
    val stateFlow = MutableSharedFlow<Any>()
    private val flow: SharedFlow<Any> = stateFlow.asSharedFlow()

    override fun getFlow(): SharedFlow<Any> {
        return flow
    }
}
