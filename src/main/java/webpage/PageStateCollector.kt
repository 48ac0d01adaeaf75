/*
 * Collects one-shot events from the view model and passes each to an ActivityEventDispatcher
 * wrapping the activity.
 */
package webpage

import app.feature.dispatch.ActivityEventDispatcher
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

internal suspend fun pageStateCollector(activity: WebPageViewComposeActivity) {
    activity.viewModel.events.collect(ActivityEventDispatcher(activity, 15))
}
