package app.network

import android.net.Network
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The networks the app's [NetworkStatusCallback] sees as available, whether the app is online, and
 * the log destinations told when it comes back online. Written from its caller.
 */
object NetworkMonitor {
    val networks: MutableSet<Network> = HashSet()
    val onlineState = MutableStateFlow(false)
    val listeners = CopyOnWriteArrayList<LogSink>()
}
