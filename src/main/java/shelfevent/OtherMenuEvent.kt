/*
 * A singleton that only supplies EventName.OTHER_MENU as its event name.
 */
package shelfevent

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the shelf's other-menu dialog was opened. */
object OtherMenuEvent : AlertDialogFactory() {
    override val name = EventName.OTHER_MENU
}
