/*
 * Reports exits from the onboarding permission flow to Crashlytics as non-fatal
 * DiagnosticException records. A pause can raise an untouched-exit report, and the OS permission
 * result or a loss of window focus cancels the pending timeoutJob. recordExit tags each report
 * with the device ANDROID_ID and, once onPermissionsGranted has stored a permission, that
 * permission's current status. It then keeps the reason in lastExitType, so an OS answer that
 * arrives after a timeout report is reported as recovered.
 */
package app.onboarding

import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.display.AppLogger
import app.display.PermissionChecker
import app.error.DiagnosticException
import app.storage.PreferenceManager2
import app.storage.PreferenceKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import java.util.Collections
import android.content.pm.PackageManager

/**
 * isButtonTapped is a callback read afresh on every pause, so it reflects the tap state at that
 * moment.
 */
class DiagnosticsLifecycleObserver(
    private val activity: ComponentActivity,
    private val isButtonTapped: () -> Boolean
) : DefaultLifecycleObserver {

    /**
     * Cleared to null after each cancel, so a later focus loss or permission result finds nothing
     * left to cancel.
     */
    var timeoutJob: Job? = null
    @JvmField var reported = false
    /**
     * Holds the reason from the last recordExit call; only OS_RESPONSE_TIMEOUT here changes what
     * onRequestPermissionsResult does.
     */
    @JvmField var lastExitType: ExitReason? = null
    @JvmField var retryCount = 0
    /**
     * The permission described in each report; while it is null, recordExit sets no
     * diag_permission keys.
     */
    var permission: String? = null

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        AppLogger.debug("invoked")
    }
    override fun onPause(owner: LifecycleOwner) {
        AppLogger.debug("invoked")
        if (isButtonTapped() && !reported) {
            AppLogger.debug("ボタン未タップでActivityがPause！ログ送信要求")
            recordExit(ExitReason.UNTOUCHED_EXIT)
        }
    }
    override fun onStop(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * The permission screen is to be shown for these permissions; the first is the one reported.
     */
    fun onPermissionsGranted(permissions: Array<out String>?) {
        // A null or empty array leaves permission null; otherwise only the first entry is kept,
        // e.g. ["android.permission.CAMERA", "android.permission.POST_NOTIFICATIONS"] keeps
        // CAMERA.
        permission = permissions?.getOrNull(0)
    }

    /**
     * The OS answered the request: the timeout watch ends, and an answer that comes after a
     * timeout was reported is reported as recovered.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        timeoutJob?.cancel()
        timeoutJob = null
        // recordExit then sets lastExitType to the recovered reason, so a second late result after
        // one timeout is not reported again.
        if (lastExitType == ExitReason.OS_RESPONSE_TIMEOUT) {
            recordExit(ExitReason.OS_RESPONSE_TIMEOUT_RECOVERED)
        }
    }

    /**
     * Focus lost: the OS dialog is up, so the timeout watch ends.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        // Regaining focus leaves the job as it is.
        if (!hasFocus) {
            timeoutJob?.cancel()
            timeoutJob = null
        }
    }

    /**
     * Custom keys are set before recordException so that they go with this report. With a
     * permission stored, it adds whether the permission is granted, whether a rationale should be
     * shown, whether it was requested before (read from preferences only for POST_NOTIFICATIONS,
     * false for any other), and whether necessaryPermissions has it as a key. Booleans and Strings
     * use the typed setCustomKey; any other value is sent as its toString.
     */
    fun recordExit(reason: ExitReason) {
        val firebase = FirebaseCrashlytics.getInstance()

        val udid = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        firebase.setCustomKey("diag_udid", udid)

        // 許可状態のキーを動的に構築
        permission?.let { perm ->
            mapOf<String, Any>(
                "diag_permission" to perm,
                "diag_is_granted" to (ContextCompat.checkSelfPermission(activity, perm)
                        == PackageManager.PERMISSION_GRANTED),
                "diag_show_rationale" to ActivityCompat.shouldShowRequestPermissionRationale(activity, perm),
                "diag_requested_before" to (if (perm == "android.permission.POST_NOTIFICATIONS")
                    PreferenceManager2.getInstance().getBoolean(
                        "notification_permission_requested", false, PreferenceKey.SHELF_PREFERNCE
                    )
                else false),
                "diag_is_necessary" to
                        Collections.unmodifiableMap(PermissionChecker.necessaryPermissions).containsKey(perm)
            ).forEach { (key, value) ->
                when (value) {
                    is Boolean -> firebase.setCustomKey(key, value)
                    is String -> firebase.setCustomKey(key, value)
                    else -> firebase.setCustomKey(key, value.toString())
                }
            }
        }

        val exception = when (reason) {
            ExitReason.UNTOUCHED_EXIT ->
                DiagnosticException(
                    "Untouched Exit: つぎへ画面でタッチイベントを検出せずに終了しました"
                )
            ExitReason.OS_RESPONSE_TIMEOUT ->
                DiagnosticException(
                    "OS Response Timeout: OSにダイアログ表示依頼後、応答がありません"
                )
            ExitReason.REPEATED_DISPLAY ->
                DiagnosticException(
                    "Repeated Display: 権限リクエスト後、再度つぎへ画面が表示されました"
                )
            ExitReason.UNTOUCHED_EXIT_RECOVERED ->
                DiagnosticException(
                    "Untouched Exit Recovered: 前回ボタン未タップ離脱が記録されましたが、今回ボタンがタップされました"
                )
            ExitReason.OS_RESPONSE_TIMEOUT_RECOVERED ->
                DiagnosticException(
                    "OS Response Timeout Recovered: タイムアウト送信後に、OSから遅れて応答がありました"
                )
        }
        // Recorded as a non-fatal event; the app keeps running.
        firebase.recordException(exception)

        // Set only after the report, so the next onRequestPermissionsResult compares against this
        // reason.
        this.lastExitType = reason
    }
}
