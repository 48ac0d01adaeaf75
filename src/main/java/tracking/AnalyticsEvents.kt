/*
 * Holds the web page's events that take no parameters as ready-made singletons.
 */
package tracking

import analytics.AnalyticsEvent
import analytics.EventName
import dialogs.AlertDialogFactory

/** The analytics events without parameters that the web page logs. */
object AnalyticsEvents {
    /** The web page's back item opens the next volume in the viewer through the download shelf. */
    val OPEN_VIEWER: AnalyticsEvent = object : AlertDialogFactory() {
        // Built once, when AnalyticsEvents is first used, so each log passes the same instance.
        override val name = EventName.OPEN_VIEWER
    }
}
