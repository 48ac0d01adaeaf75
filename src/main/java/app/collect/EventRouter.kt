/*
 * A collector that forwards each flow value to the callback on the collecting coroutine, and drops
 * the values that arrive once the fragment is no longer added.
 */
package app.collect

import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands each event a screen's view model emits to the screen's handler (collectEventsWhenStarted
 * collects with it while the fragment's view is started).
 */
class EventRouter<T>(private val fragment: Fragment, private val callback: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A fragment already taken off its activity gets no more events.
        if (fragment.isAdded) callback(value)
    }
}
