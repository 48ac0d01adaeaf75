/*
 * Waits 300 ms, then clears the loading flag, which also resets progress to zero.
 */
package webpage

import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import kotlinx.coroutines.delay

internal suspend fun delayedProgressHider(activity: WebPageViewComposeActivity) {
    delay(300)
    activity.viewModel.setLoading(false)
}
