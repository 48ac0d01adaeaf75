/*
 * All three keep a null value, so ENTRY_POINT sends entry_point.
 */
package analytics

/**
 * The keys of the analytics events' parameters (sent as the lower-case entry name).
 */
enum class ParamKey(override val value: String? = null) : AnalyticsValue {
    SELECT,
    SELECT_FROM,
    ENTRY_POINT,
}
