/*
 * Collects the shelf view model's UI state into an ActivityEventDispatcher whenever the view
 * lifecycle is STARTED, restarting collection after each stop.
 */
package bookshelf

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.feature.dispatch.ActivityEventDispatcher

internal suspend fun LifecycleCollectEffect(fragment: DefaultShelfView) {
    fragment.getViewLifecycleOwner().repeatOnLifecycle(Lifecycle.State.STARTED) {
        fragment.getViewModel().uiStateFlow.collect(ActivityEventDispatcher(fragment, 1))
    }
}
