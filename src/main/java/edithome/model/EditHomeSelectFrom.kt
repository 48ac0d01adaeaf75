/*
 * Enumerates two sources for the edit-home view, each leaving its analytics value null.
 */
package edithome.model

import analytics.AnalyticsValue

enum class EditHomeSelectFrom(override val value: String? = null) : AnalyticsValue {
    BUTTON,
    OPTION_MENU
}
