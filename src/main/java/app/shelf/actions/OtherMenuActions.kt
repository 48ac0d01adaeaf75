/*
 * Opens the shelf's other-menu dialog on the main shelf activity, after logging OtherMenuEvent
 * through the analytics logger.
 */
package app.shelf.actions

import analytics.AnalyticsLogger
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import shelfevent.OtherMenuEvent

/**
 * 本棚で「その他」メニューを開くアクション。
 */
class OtherMenuActions(
    val activity: BSFragmentComposeActivity,
    val analyticsLogger: AnalyticsLogger,
) {
    fun openOtherMenu() {
        analyticsLogger.logEvent(OtherMenuEvent)
        activity.showOtherMenuDialog()
    }
}
