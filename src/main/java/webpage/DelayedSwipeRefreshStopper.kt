/*
 * Waits one second, then stops the activity's swipe-refresh indicator if that layout exists.
 */
package webpage

import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import kotlinx.coroutines.delay

internal suspend fun delayedSwipeRefreshStopper(activity: WebPageViewComposeActivity) {
    delay(1000)
    activity.swipeRefreshLayout?.stopSwipeRefreshing(0)
}
