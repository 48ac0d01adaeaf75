package app.shelf.group

import app.feature.dispatch.ActivityEventDispatcher
import kotlinx.coroutines.flow.distinctUntilChanged

internal class ViewModelStateJob(private val fragment: GroupShelfFragment) {
    suspend operator fun invoke() {
        // distinctUntilChanged means the dispatcher only sees edit-mode changes, not repeated
        // identical states.
        val flow = SettingsFlow(fragment.viewModel.state, 0).distinctUntilChanged()
        flow.collect(ActivityEventDispatcher(fragment, kind = 7))
    }
}
