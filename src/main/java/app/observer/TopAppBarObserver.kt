package app.observer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.AnalyticsAction
import app.feature.dispatch.ActivityEventDispatcher
import app.topbar.TopAppBarController
import jp.telbevo.reader.shelf.BSFragmentActivity
import kotlinx.coroutines.launch

/**
 * Joins a fragment to the activity's top app bar for the life of its view: while the view is
 * started, the item ids the bar emits on events reach the fragment's controller (through
 * ActivityEventDispatcher kind 19); with refreshOnStart the fragment also puts its own bar state
 * each time its view starts, and again when a back leaves it the shelf's current screen (the
 * screen under a fragment added on top is never stopped).
 */
class TopAppBarObserver(
    val fragment: Fragment,
    val controller: TopAppBarController,
    private val events: AnalyticsAction,
    private val refreshOnStart: Boolean,
) : DefaultLifecycleObserver {
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        if ((fragment.activity as? BSFragmentActivity)?.getCurFragment() == fragment) {
            controller.refreshTopAppBar()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (refreshOnStart) {
            fragment.parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        }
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

    override fun onDestroy(owner: LifecycleOwner) {
        fragment.parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }
}
