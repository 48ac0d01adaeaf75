/*
 * Decides whether the device counts as a tablet from the configuration's smallest screen width.
 */
package jp.telbevo.reader.util

import android.content.Context

import org.koin.core.annotation.Single

@Single
class DeviceSizeChecker(private val context: Context) {
    fun isTablet(): Boolean {
        val configuration = context.resources.configuration
        // Smallest width ignores orientation; 599 dp gives false and 600 dp gives true.
        return configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP
    }

    companion object {
        private const val TABLET_SMALLEST_WIDTH_DP = 600
    }
}
