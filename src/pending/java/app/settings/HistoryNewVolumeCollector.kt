/*
 * Emits the history "new volume" flag into a flow, with false when the key is absent, and relays
 * later preference changes until the producer closes.
 */
package app.settings

import app.dispatch2.SwitchTask
import app.flow.CoroutineScope
import app.flow.FlowCollector
import app.workdb.CollectionsUtil
import jp.telbevo.reader.data.local.HistoryLocalDataSource

suspend fun CoroutineScope.HistoryNewVolumeCollector(local: HistoryLocalDataSource) {
    val listener = PageSource(this, 1)
    // Registering before the initial getBoolean means no change falls between the first value and
    // the listener.
    local.prefs.registerOnSharedPreferenceChangeListener(listener)
    val p = local.prefs.getBoolean("history_is_has_new_volume", false)
    (this as FlowCollector<Boolean>).send(p)
    // suspend until the producer is closed
    CollectionsUtil.awaitClose(this, SwitchTask(11, local, listener))
}
