/*
 * A singleton that only supplies EventName.DALVOTOR as its event name.
 */
package shelfevent

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the bookmark list was opened from the shelf menu. */
object BookmarkShelfEvent : AlertDialogFactory() {
    override val name = EventName.DALVOTOR
}
