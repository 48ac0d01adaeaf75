/*
 * Forwards the view model's edit-mode flag to an ActivityEventDispatcher only when it changes, so
 * consecutive states with the same flag are not sent again.
 */
package app.shelf.group

import app.feature.dispatch.ActivityEventDispatcher
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class ViewModelStateJob(private val fragment: GroupShelfFragment) {
    suspend operator fun invoke() {
        val flow = fragment.viewModel.state.map { it.isEditMode }.distinctUntilChanged()
        flow.collect(ActivityEventDispatcher<Boolean>(fragment, kind = 7))
    }
}
