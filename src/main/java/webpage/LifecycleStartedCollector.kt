/*
 * Gates pageStateCollector the same way, so events are collected only while the activity is
 * started and collection resumes after each restart.
 */
package webpage

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

internal suspend fun lifecycleStartedCollector(activity: WebPageViewComposeActivity) {
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        pageStateCollector(activity)
    }
}
