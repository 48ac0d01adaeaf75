/*
 * Singleton that only overrides the analytics event name with BOOK_MOVE.
 */
package editmode

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the move item was tapped with books selected in edit mode. */
object BookMoveEvent : AlertDialogFactory() {
    override val name = EventName.BOOK_MOVE
}
