/*
 * Each read of params builds a new empty Bundle, so no caller shares one.
 */
package dialogs

import analytics.AnalyticsEvent
import android.os.Bundle

/**
 * The base of the analytics events that carry no parameters (the events' singletons extend it).
 */
abstract class AlertDialogFactory : AnalyticsEvent {
    override val params: Bundle get() = Bundle()
}
