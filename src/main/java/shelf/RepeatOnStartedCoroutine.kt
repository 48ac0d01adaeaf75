package shelf

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * [Fragment] の [Lifecycle] 状態を監視し、 [Lifecycle.State.STARTED] になった時に [collectEvents] を実行する
 */
public suspend fun FreeBookListFragment.repeatOnStarted() {
    // Collection is cancelled on stop and restarted on each start; this suspends until destroyed.
    viewLifecycleOwner.repeatOnLifecycle(state = Lifecycle.State.STARTED) {
        collectEvents()
    }
}
