/*
 * Resumes a suspended coroutine with the registration manager's device id once Marketing Cloud
 * reports it is ready; SdkRepository.fetchDeviceId uses it.
 */
package pushsdk

import com.salesforce.marketingcloud.MarketingCloudSdk

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class WhenReadyCallback(private val continuation: CancellableContinuation<String?>) : MarketingCloudSdk.WhenReadyListener {
    override fun ready(mcSdk: MarketingCloudSdk) = continuation.resume(mcSdk.registrationManager.deviceId)
}
