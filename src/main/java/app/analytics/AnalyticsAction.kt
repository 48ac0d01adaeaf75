/*
 * One-method contract: implementers expose their events as a SharedFlow of untyped values.
 */
package app.analytics

import kotlinx.coroutines.flow.SharedFlow

/**
 * A view model whose screen listens to its top app bar events: the events as one shared flow.
 */
interface AnalyticsAction {
    fun getFlow(): SharedFlow<Any>
}
