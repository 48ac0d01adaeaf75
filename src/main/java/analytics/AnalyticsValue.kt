/*
 * Mixin for the analytics enums; when value is null, only an enum implementer works, since the
 * fallback casts to Enum.
 */
package analytics

import java.util.Locale

/**
 * A value sent to analytics: [value] when given, else the enum entry's name in lower case.
 */
interface AnalyticsValue {
    val value: String?

    fun toAnalyticsValue(): String = value ?: (this as Enum<*>).name.lowercase(Locale.ROOT)
}
