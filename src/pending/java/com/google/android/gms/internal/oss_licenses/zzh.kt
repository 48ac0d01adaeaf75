/*
 * Builds a coroutine dispatcher from the executor that zzm.zza() returns for a thread priority. If
 * the INTERACTIVE priority is rejected, it retries once with HIGH_SPEED.
 */
package com.google.android.gms.internal.oss_licenses

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object zzh {
    @JvmStatic
    fun zza(i: Int, threadPriority: zzn): ExecutorCoroutineDispatcher {
        return try {
          zzm.zza().zza(
                    Int.MAX_VALUE,
                    threadPriority
                ).asCoroutineDispatcher()
        } catch (e: IllegalArgumentException) {
            // Fall back to the high-speed pool when the interactive priority is rejected
            if (threadPriority == zzn.INTERACTIVE) {
              zzm.zza().zza(
                    Int.MAX_VALUE,
                        zzn.HIGH_SPEED
                    ).asCoroutineDispatcher()
            } else {
                // Any other priority rethrows the original IllegalArgumentException to the caller.
                throw e
            }
        }
    }
}
