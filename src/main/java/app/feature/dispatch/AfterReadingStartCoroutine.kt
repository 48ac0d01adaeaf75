/*
 * Collects the view model's command flow and passes each command to the activity through the
 * dispatcher's kind 0 branch.
 */
package app.feature.dispatch

import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity

suspend fun AfterReadingStartCoroutine(activity: AfterReadingComposeActivity) {
    activity.viewModel.command.collect(ActivityEventDispatcher(activity, 0))
}
