/*
 * While the activity is at least STARTED, feeds the state holder's events to an
 * ActivityEventDispatcher; collection is cancelled on stop and restarted on the next start.
 */
package app.onboarding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.feature.dispatch.ActivityEventDispatcher
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity

suspend fun SplashComposeActivity.launchSplashCollection() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        stateHolder.eventFlow.collect(ActivityEventDispatcher(this@launchSplashCollection, 21))
    }
}
