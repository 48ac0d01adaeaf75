/*
 * Putting the same key again replaces its earlier value.
 */
package util

import analytics.ParamKey
import android.os.Bundle

/**
 * Puts an analytics parameter under its key's analytics name.
 */
fun Bundle.putParam(key: ParamKey, value: String) {
    putString(key.toAnalyticsValue(), value)
}
