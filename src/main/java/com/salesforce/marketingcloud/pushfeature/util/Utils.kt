/*
 * Static helpers for the push feature: a default locale, API-level checks, a guard against blank
 * strings, and a polling wait on PushFeature's state. The wait loop sleeps in bounded slices,
 * rechecks the state after each slice, and returns the state seen at the end.
 */
package com.salesforce.marketingcloud.pushfeature.util

import android.app.PendingIntent
import android.os.Build
import android.text.TextUtils
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.Locale

class Utils {
    companion object {
        val MT_DEFAULT_LOCALE: Locale = Locale.US

        fun appendImmutableFlagIfApplicable(pendingFlags: Int): Int {
            // From API 31 this adds FLAG_IMMUTABLE to the given flags; on older levels the flags
            // pass through unchanged.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingFlags or PendingIntent.FLAG_IMMUTABLE else pendingFlags
        }

        @JvmStatic
        fun checkNotEmpty(string: String?, lazyMessage: () -> Any): String {
            // Whitespace-only input counts as empty, since getTrimmedLength ignores leading and
            // trailing whitespace, so "  " also throws; the message is built only on failure.
            if (string == null || TextUtils.getTrimmedLength(string) == 0) {
                val message = lazyMessage()
                throw IllegalStateException(message.toString())
            } else {
                return string
            }
        }

        // Polls until PushFeature is ready or initializing, or the timeout elapses.
        fun waitForReadyOrInit(timeoutInMillis: Long, sleepTimeInMillis: Long): Boolean {
            // A zero or negative timeout means no waiting: the current state is checked once.
            if (timeoutInMillis <= 0) {
                return canWaitForPushFeature()
            }

            // Caps each sleep at the timeout, so a sleep of 500 with a timeout of 200 gives slices
            // of at most 200ms.
            val maxSleepTime = sleepTimeInMillis.coerceAtMost(timeoutInMillis)
            val startTime = System.currentTimeMillis()
            var loopTime = startTime;
            var timeToSleep = 0L
            var runInterrupted = false;

            while (startTime + timeoutInMillis > loopTime && !runInterrupted && !canWaitForPushFeature()) {
                try {
                    // Shortens the last slice to keep total sleep within the deadline: start 0,
                    // timeout 1000, sleep 300 and loopTime 900 give 100ms.
                    timeToSleep = if (loopTime + maxSleepTime > startTime + timeoutInMillis) {
                        startTime + timeoutInMillis - loopTime
                    } else {
                        maxSleepTime
                    }

                    SdkLogger.Push.d(TAG) {
                        "PushFeature is not yet ready or initializing. Trying again in $timeToSleep" +
                        "ms. Elapsed: ${loopTime - startTime}ms"
                    }
                    Thread.sleep(timeToSleep)
                } catch (e:Exception) {
                    SdkLogger.Push.e(TAG, e) {
                        "Encountered exception while waiting for PushFeature initialization to be triggered by the application."
                    }
                    // Any exception, including an interrupted sleep, ends the loop after this pass
                    // instead of retrying.
                    runInterrupted = true
                }

                loopTime = System.currentTimeMillis()
            }

            // Checks again after the loop so that a state reached during the final sleep still
            // returns true.
            return canWaitForPushFeature()
        }

        private fun canWaitForPushFeature(): Boolean {
            return PushFeature.isReady() || PushFeature.isInitializing()
        }

        fun isAtLeastO(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        private const val TAG = "PushFeatureUtils"

    }
}
