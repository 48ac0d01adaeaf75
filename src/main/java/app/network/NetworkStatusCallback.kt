/*
 * Tracks the set of live networks in the shared NetworkMonitor and flips its online flag only when
 * that set goes from empty to non-empty or back again. On going online it visits every registered
 * listener as a KinesisLogger. An initialized logger flushes its unsent records. Any other logger
 * is marked started and, if still uninitialized, is initialized.
 */
package app.network

import app.display.AppLogger
import app.storage.KinesisLogger
import app.storage.KinesisState
import android.net.ConnectivityManager
import android.net.Network

class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // This is read before the add, so only the first network of an online period reaches the
        // listeners; a second network arriving while one is up is just recorded.
        val isFirstAvailable = NetworkMonitor.networks.isEmpty()
        NetworkMonitor.networks.add(network)
        if (isFirstAvailable) {
            AppLogger.debug("Network Status Changed: Became ONLINE")
            NetworkMonitor.onlineState.value = true
            // 登録済みリスナーの処理
            for (listener in NetworkMonitor.listeners) {
                val kinesisLogger = listener as KinesisLogger
                AppLogger.debug("Kinesisデバッグ：オンラインに復帰。Kinesis Recorderの状態を確認します。")
                if (kinesisLogger.state == KinesisState.INITIALIZED) {
                    kinesisLogger.flushUnsent()
                    continue
                }
                AppLogger.debug("Kinesisデバッグ：Kinesisの準備ができていません。再送タスクを予約します。")
                // Every state except INITIALIZED reaches this point, so started is set even for a
                // logger already mid-initialization; only UNINITIALIZED ones are told to
                // initialize.
                kinesisLogger.started.set(true)
                if (kinesisLogger.state == KinesisState.UNINITIALIZED) {
                    kinesisLogger.initialize()
                }
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        NetworkMonitor.networks.remove(network)
        // Offline is reported only after the last tracked network is lost, not on each loss.
        if (NetworkMonitor.networks.isEmpty()) {
            AppLogger.debug("Network Status Changed: Became OFFLINE")
            NetworkMonitor.onlineState.value = false
            // オフライン時にリスナー側で行う処理はない
            for (listener in NetworkMonitor.listeners) {
            }
        }
    }
}
