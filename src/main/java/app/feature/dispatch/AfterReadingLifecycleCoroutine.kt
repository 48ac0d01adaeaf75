/*
 * Collects after-reading commands only while the activity is at least STARTED, cancelling
 * collection below that state and restarting it when the state returns.
 */
package app.feature.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity

suspend fun AfterReadingLifecycleCoroutine(activity: AfterReadingComposeActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        AfterReadingStartCoroutine(activity)
    }
}
