/*
 * Collects the view model's events into an ActivityEventDispatcher made with the activity and 20;
 * the collection ends only when it is cancelled.
 */
package app.onboarding

import app.feature.dispatch.ActivityEventDispatcher
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity

internal suspend fun onboardingStateCollector(
    activity: FirstGuidanceComposeActivity,
) {
    return activity.viewModel.events.collect(
        ActivityEventDispatcher(activity, 20)
    )
}
