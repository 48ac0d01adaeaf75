/*
 * Use case that runs SdkRepository.fetchDeviceId; the id ends up in the repository's deviceId
 * flow, not in the return value.
 */
package pushsdk

/**
 * [MarketingCloudSdk] からデバイスIDを取得するユースケース。
 */
class DeviceIdLoader(
    private val repository: SdkRepository,
) {
    suspend operator fun invoke() = repository.fetchDeviceId()
}
