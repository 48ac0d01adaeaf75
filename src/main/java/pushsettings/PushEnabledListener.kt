/*
 * Bridges the push feature's ready callback to a suspended coroutine. The manager is switched
 * first and the continuation resumed after, so the caller goes on only once push is switched.
 * Resuming a continuation twice throws, so one listener serves one callback.
 */
package pushsettings

import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.WhenReadyListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Turns marketing-cloud push on or off once the push feature is ready, then resumes the waiting
 * coroutine.
 */
class PushEnabledListener(
    private val enabled: Boolean,
    private val continuation: CancellableContinuation<Unit>,
) : WhenReadyListener {
    override fun ready(pushFeature: PushFeature) {
        val manager = pushFeature.getPushMessageManager()
        if (enabled) {
            manager.enablePush()
        } else {
            manager.disablePush()
        }
        continuation.resume(Unit)
    }
}
