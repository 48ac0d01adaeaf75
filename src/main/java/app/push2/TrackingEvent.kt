/*
 * Gives implementers that are also ShelfNavigationActions a selectIcon step that logs an icon
 * shelf selection and then opens the shelf selection screen.
 */
package app.push2

import app.shelf.actions.ShelfNavigationActions
import app.shelf.analytics.ShelfSelectEvent
import app.shelf.analytics.ShelfSelectTarget

interface TrackingEvent {
    // アイコンからの本棚選択
    fun selectIcon() {
        val actions = this as ShelfNavigationActions
        actions.analyticsLogger.logEvent(ShelfSelectEvent(ShelfSelectTarget.ICON))
        actions.activity.openShelfSelectFragment()
    }
}
