/*
 * Singleton that only supplies ENTER_EDIT_MODE as its event name, shared by every use.
 */
package editmode

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the shelf's edit mode was entered from its menu. */
object EnterEditModeEvent : AlertDialogFactory() {
    override val name = EventName.ENTER_EDIT_MODE
}
