/*
 * Singleton analytics event named BOOK_DELETE, sent with an empty parameter bundle.
 */
package deletion

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the delete item was tapped in the shelf's edit mode. */
object BookDeleteEvent : AlertDialogFactory() {
    override val name = EventName.BOOK_DELETE
}
