/*
 * Adapts the config activity to TrackingLogger: cancel starts the activity's data move action, and
 * execute does nothing.
 */
package app.shelf.actions

import tracking.TrackingLogger
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity

/**
 * データ移行アクション。
 */
class DataMoveActions(
    val activity: BSShelfDetailConfigComposeActivity,
) : TrackingLogger {
    override fun cancel() {
        activity.performMoveDataAction()
    }

    override fun execute() = Unit
}
