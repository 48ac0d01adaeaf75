/*
 * Emits the boolean at synchroKey, with false when it is absent, into a flow. It then relays
 * changes through a kind-1 PrefsChangeListener, which reads the same key, until the producer
 * closes.
 */
package app.settings

import app.dispatch2.SwitchTask
import app.flow.CoroutineScope
import app.flow.FlowCollector
import app.workdb.CollectionsUtil
import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource

suspend fun CoroutineScope.ShelfDetailConfigCollector(local: ShelfDetailConfigLocalDataSource) {
    // The listener is registered before the initial read, so no update to synchroKey is missed.
    val listener = PrefsChangeListener(local, this, 1)
    local.prefs.registerOnSharedPreferenceChangeListener(listener)
    val p = local.prefs.getBoolean(local.synchroKey, false)
    (this as FlowCollector<Boolean>).send(p)
    // suspend until the producer is closed
    CollectionsUtil.awaitClose(this, SwitchTask(13, local, listener))
}
