/*
 * The JvmName lets Java call this top-level function through a ConnectorScroll class. The
 * ConnectorRequest's untyped fields must hold a MutatorMutex, a ScrollScope and a MutableState of
 * Boolean, or the casts throw ClassCastException.
 */
@file:JvmName("ConnectorScroll")

package app.closure

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.coroutineScope

/**
 * The scroll of a ConnectorRequest built as a scroll state: the block runs on its scroll scope under
 * its mutex (a scroll of higher priority cancels it), with the in-progress flag set while it runs.
 */
@Suppress("UNCHECKED_CAST")
suspend fun scrollWithMutex(state: ConnectorRequest, priority: MutatePriority, block: suspend ScrollScope.() -> Unit) = coroutineScope {
    (state.keepEntries as MutatorMutex).mutateWith(state.shelfListEntries as ScrollScope, priority) {
        // This cast runs inside the lock, so a wrong field type fails only after the mutex is
        // held.
        val scrolling = state.autoBookmarks as MutableState<Boolean>
        scrolling.value = true
        try {
            block()
        } finally {
            // Reset in finally, so an exception or a cancellation never leaves the flag at true.
            scrolling.value = false
        }
    }
}
