/*
 * Runs layoutEffectCollector only while the activity is at least STARTED, cancelling it on stop
 * and restarting it on the next start until the lifecycle is destroyed.
 */
package webpage

import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

internal suspend fun layoutLifecycleCollector(
    activity: WebPageViewComposeActivity,
    layout: LinearLayout,
) {
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        layoutEffectCollector(activity, layout)
    }
}
