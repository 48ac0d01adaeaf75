/*
 * Singleton whose only override sets the inherited name to EventName.ACCOUNT_SETTINGS.
 */
package accountevent

import analytics.EventName
import dialogs.AlertDialogFactory

/** Analytics event: the account settings were opened from the shelf menu. */
object AccountSettingsEvent : AlertDialogFactory() {
    override val name = EventName.ACCOUNT_SETTINGS
}
