/*
 * Wraps Marketing Cloud and SFMC SDK requests as suspend functions and keeps the latest device id
 * in a StateFlow. Each call passes a continuation to an SDK request callback through
 * suspendCancellableCoroutine, so callers suspend until that callback resumes it.
 */
package pushsdk

import android.content.Context

import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

import pushsettings.PushEnabledListener

import app.push2.TrackingService

class SdkRepository(
    val context: Context,
    val provider: TrackingService,
) {
    /**
     * Returns only after PushEnabledListener resumes the continuation; the enabled flag is handed
     * to that listener.
     */
    suspend fun awaitPushEnabled(enabled: Boolean) = suspendCancellableCoroutine<Unit> {
        PushFeature.requestSdk(PushEnabledListener(enabled, it))
    }
    
    suspend fun registerContactKey(memberNo: String?) {
        // A null or empty member number ends the call without touching the SDK.
        if (memberNo.isNullOrEmpty()) return
        suspendCancellableCoroutine<Unit> { continuation ->
            SFMCSdk.requestSdk { sdk -> sdk.identity.setProfileId(memberNo) }
            // SDK の準備完了を待たずに再開する
            continuation.resume(Unit)
        }
    }
    
    /**
     * SupervisorJob stops one failing child from cancelling its siblings; work launched here runs
     * on the IO dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Holds null until fetchDeviceId finishes; collectors of deviceId then see the last value
     * written.
     */
    private val deviceIdFlow = MutableStateFlow<String?>(null)
    val deviceId: StateFlow<String?> = deviceIdFlow.asStateFlow()
    
    suspend fun fetchDeviceId() {
        val deviceId = suspendCancellableCoroutine<String?> { MarketingCloudSdk.requestSdk(WhenReadyCallback(it)) }
        // Each fetch overwrites the previous value, and a null id from the SDK is stored as null.
        deviceIdFlow.value = deviceId
    }
}
