/*
 * ICON, the only entry, passes no value, so its value is null.
 */
package app.shelf.analytics

import analytics.AnalyticsValue

/** Where the shelf selection was opened from. */
enum class ShelfSelectTarget(override val value: String? = null) : AnalyticsValue {
    ICON,
}
