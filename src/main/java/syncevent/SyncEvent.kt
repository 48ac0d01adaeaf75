/*
 * A singleton whose only override is the event name EventName.SYNC.
 */
package syncevent

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: a shelf sync was started from the menu. */
object SyncEvent : AlertDialogFactory() {
    override val name = EventName.SYNC
}
