/*
 * Reports to the push SDK whether mobile push is enabled, then makes sure the SFMC profile id
 * equals memberNo. The steps run in order: read the MobilePush channel state, or fall back to the
 * general notification setting; suspend until awaitPushEnabled finishes; read the current profile
 * id through SdkReadyCallback; register memberNo only when it differs.
 */
package pushsdk

import app.display.Logger2
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import jp.telbevo.reader.shelf.BSShelfDetailConfigNotifications
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * プッシュ通知の受信可否を反映し、contact key が異なる場合は [SFMCSdk] へ登録するユースケース。
 */
class PushEnabledChecker(
    private val repository: SdkRepository,
    private val memberNo: String,
) {
    suspend operator fun invoke() {
        val notifications = BSShelfDetailConfigNotifications(repository.context)
        val enabled = try {
            notifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_MOBILE_PUSH)
        } catch (ex: NullPointerException) {
            // 通知チャンネルが未設定の場合は通知許可をチェック。
            Logger2.log("Fallback to notification permission because MobilePush channel is not created.")
            notifications.isNotificationsEnabled
        }
        repository.awaitPushEnabled(enabled)
        val currentKey = suspendCancellableCoroutine<String?> { SFMCSdk.requestSdk(SdkReadyCallback(it)) }
        // A null current profile id also counts as different, so registration is attempted;
        // registerContactKey then skips a null or empty memberNo.
        if (memberNo != currentKey) {
            repository.registerContactKey(memberNo)
        }
    }
}
