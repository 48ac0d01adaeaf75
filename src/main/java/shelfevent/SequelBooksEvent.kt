/*
 * A singleton whose only override sets the event name to EventName.SEQUEL_BOOKS.
 */
package shelfevent

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the sequel books list was opened from the shelf menu. */
object SequelBooksEvent : AlertDialogFactory() {
    override val name = EventName.SEQUEL_BOOKS
}
