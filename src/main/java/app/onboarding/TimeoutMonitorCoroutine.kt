/*
 * Waits 3000 ms, then reports OS_RESPONSE_TIMEOUT through the observer; cancelling the coroutine
 * during the delay prevents the report.
 */
package app.onboarding

import app.display.AppLogger
import kotlinx.coroutines.delay

internal suspend fun timeoutMonitorCoroutine(owner: DiagnosticsLifecycleObserver) {
    AppLogger.debug("タイムアウト監視開始")
    delay(3000L)
    AppLogger.debug("タイムアウト発生！ログ送信要求")
    owner.recordExit(ExitReason.OS_RESPONSE_TIMEOUT)
}
