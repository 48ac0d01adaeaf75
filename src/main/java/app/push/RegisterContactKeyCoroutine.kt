package app.push

import app.display.Logger2
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import kotlinx.coroutines.suspendCancellableCoroutine
import pushsdk.SdkReadyCallback

/**
 * Registers [contactKey] with the SDK unless it is already the current one; a failure is only logged.
 */
internal suspend fun registerContactKey(dependencies: PushDependencies, contactKey: String) {
    try {
        // Suspends until the SDK reports ready and hands back its current contact key, which may
        // be null.
        var result = suspendCancellableCoroutine<String?> { cont ->
            SFMCSdk.requestSdk(SdkReadyCallback(cont))
        }

        // Skipping an unchanged key avoids a redundant registration call on every start.
        if (contactKey == result) {
            return // already registered
        }

        dependencies.initializeRep.dataSource.registerContactKey(contactKey)
    } catch (e: Exception) {
        Logger2.error("Failed to register contact key")
    }
}
