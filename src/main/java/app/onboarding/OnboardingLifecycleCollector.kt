/*
 * Runs the event collector each time the activity reaches STARTED and cancels it when the activity
 * drops below that state, so events reach only a started screen.
 */
package app.onboarding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity

internal suspend fun onboardingLifecycleCollector(activity: FirstGuidanceComposeActivity) {
    return activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        onboardingStateCollector(activity)
    }
}
