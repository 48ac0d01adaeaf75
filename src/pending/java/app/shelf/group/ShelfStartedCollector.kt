/*
 * Each time the shelf's view lifecycle reaches STARTED, starts a ShelfStateCollector.
 * repeatOnLifecycle cancels it when the lifecycle drops below STARTED.
 */
package app.shelf.group

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

class ShelfStartedCollector(private val shelf: GroupViewSyncFragment) {
    suspend operator fun invoke() {
        shelf.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // STARTED 以上である場合に実行される。
            launch { ShelfStateCollector(shelf)() }
        }
    }
}
