/*
 * Holds the after-reading screen's command stream and a toolbar state that has no icon until
 * loadContext fills it.
 */
package composeui

import androidx.lifecycle.ViewModel
import app.feature.dispatch.AfterReadingCommand
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import model.TopBarState

/**
 * The after-reading screen's view model: the commands its activity carries out
 * (ActivityEventDispatcher kind 0) and the state of its toolbar.
 */
class AfterReadingViewModel : ViewModel() {
    /**
     * One command can wait for a slow collector; with no collector a command is not kept, because
     * replay is 0.
     */
    private val commandFlow = MutableSharedFlow<AfterReadingCommand>(extraBufferCapacity = 1)
    val command = commandFlow.asSharedFlow()

    val toolbarState = MutableStateFlow(TopBarState(null, null, emptyList()))

    /** Rebuilds the toolbar each time the screen starts: a back item to the viewer, no elements. */
    fun loadContext() {
        toolbarState.value = TopBarState(null, R.drawable.appbar_ic_back_gray, emptyList())
    }
}
