/*
 * Implements TrackingLogger for syncing: execute logs SyncEvent and then starts a sync on the main
 * shelf activity with argument 2, while cancel does nothing.
 */
package app.shelf.actions

import analytics.AnalyticsLogger
import tracking.TrackingLogger
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import syncevent.SyncEvent

/**
 * 同期実行アクション。
 */
class SyncActions(
    val activity: BSFragmentComposeActivity,
    val analyticsLogger: AnalyticsLogger,
) : TrackingLogger {
    override fun cancel() = Unit

    override fun execute() {
        analyticsLogger.logEvent(SyncEvent)
        activity.startSync(2)
    }
}
