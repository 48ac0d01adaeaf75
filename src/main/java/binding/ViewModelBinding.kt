/*
 * Lets a screen observe edit mode as a StateFlow and ask its owner to switch it.
 */
package binding

import kotlinx.coroutines.flow.StateFlow

/**
 * A view model (or its delegate) whose screen has an edit mode: the current mode, and the calls
 * that enter and leave it.
 */
interface ViewModelBinding {
    val isEditMode: StateFlow<Boolean>

    fun onEnterEditMode()

    fun onExitEditMode()
}
