/*
 * A single writer method feeds a read-only StateFlow. It starts at null until the first update,
 * and because StateFlow conflates equal values, pushing an equal state emits nothing new.
 */
package app.appbar

import app.trailing.ImageUpdateListener2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the top app bar state of the host activity; the active screen's view model replaces it.
 */
class ComposeActivityBinding {
    /**
     * update is the only writer; null means no screen has set a bar yet.
     */
    private val mutableState = MutableStateFlow<ImageUpdateListener2?>(null)
    val state: StateFlow<ImageUpdateListener2?> = mutableState.asStateFlow()

    fun update(newState: ImageUpdateListener2) {
        mutableState.value = newState
    }
}
