/*
 * Bridges SFMC callbacks to a suspended coroutine by completing its continuation with a nullable
 * string; a continuation may be resumed only once, and a second resume throws.
 */
package pushsdk

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class SdkReadyCallback(private val continuation: CancellableContinuation<String?>) : SFMCSdkReadyListener, OnCompleteListener<String?> {
    /**
     * Checks the exception first, so a failed task resumes with that exception; a cancelled task
     * without an exception cancels the continuation; otherwise the task result, possibly null, is
     * resumed.
     */
    override fun onComplete(request: Task<String?>) {
        val exception = request.exception
        if (exception == null) {
            if (request.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resume(request.result)
            }
        } else {
            continuation.resumeWithException(exception)
        }
    }
    
    override fun ready(sdk: SFMCSdk) {
        // PushEnabledChecker uses this path, so the value it compares against memberNo is the
        // profile id.
        continuation.resume(sdk.identity.profileId)
    }
}
