/*
 * Analytics options; both entries leave value at its null default.
 */
package events

import analytics.AnalyticsValue

enum class WelcomeChoice(override val value: String? = null) : AnalyticsValue {
    FREE,
    LOGIN,
}
