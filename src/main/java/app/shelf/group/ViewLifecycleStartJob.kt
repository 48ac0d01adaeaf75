/*
 * Runs ShowDownloadFlowCollector each time the view lifecycle reaches STARTED and cancels it when
 * it drops below; invoke suspends until that lifecycle is destroyed.
 */
package app.shelf.group

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

internal class ViewLifecycleStartJob(private val fragment: GroupShelfFragment) {
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, ShowDownloadFlowCollector(fragment, null) as suspend CoroutineScope.() -> Unit)
    }
}
