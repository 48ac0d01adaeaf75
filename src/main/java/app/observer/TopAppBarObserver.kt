package app.observer

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.AnalyticsAction
import app.feature.dispatch.ActivityEventDispatcher
import app.topbar.TopAppBarController
import kotlinx.coroutines.launch

/**
 * Joins a fragment to the activity's top app bar for the life of its view: while the view is
 * started, the item ids the bar emits on events reach the fragment's controller (through
 * ActivityEventDispatcher kind 19); with refreshOnStart the fragment also puts its own bar state
 * each time its view starts.
 */
class TopAppBarObserver(
    val fragment: Fragment,
    val controller: TopAppBarController,
    private val events: AnalyticsAction,
    private val refreshOnStart: Boolean,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.getFlow().collect(ActivityEventDispatcher(this@TopAppBarObserver, 19))
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (refreshOnStart) {
            controller.refreshTopAppBar()
        }
    }
}
