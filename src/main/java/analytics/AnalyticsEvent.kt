/*
 * Contract pairing an EventName with a Bundle of event parameters.
 */
package analytics

import android.os.Bundle

/**
 * An event that AnalyticsLogger sends: its name and its parameters.
 */
interface AnalyticsEvent {
    val name: EventName
    val params: Bundle
}
