/*
 * Collects the view model's uiState until cancelled, handing each state to an
 * ActivityEventDispatcher built around the given layout.
 */
package webpage

import android.widget.LinearLayout
import app.feature.dispatch.ActivityEventDispatcher
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

internal suspend fun layoutEffectCollector(
    activity: WebPageViewComposeActivity,
    layout: LinearLayout,
) {
    activity.viewModel.uiState.collect(ActivityEventDispatcher(layout, 16))
}
