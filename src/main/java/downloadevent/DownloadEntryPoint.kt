/*
 * Lists where the downloaded books list opens from; OPTION_MENU keeps a null value.
 */
package downloadevent

import analytics.AnalyticsValue

/** Where the downloaded books list was opened from. */
enum class DownloadEntryPoint(override val value: String? = null) : AnalyticsValue {
    OPTION_MENU,
}
