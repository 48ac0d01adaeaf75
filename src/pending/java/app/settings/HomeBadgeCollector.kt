/*
 * Emits the home submenu badge flag into a flow, relays preference changes through a PageSource
 * listener, and suspends until the producer closes.
 */
package app.settings

import app.dispatch2.SwitchTask
import app.flow.CoroutineScope
import app.flow.FlowCollector
import app.prefs.ShelfStorage
import app.workdb.CollectionsUtil
import jp.telbevo.reader.data.local.HomeLocalDataSource

suspend fun CoroutineScope.HomeBadgeCollector(local: HomeLocalDataSource) {
    val listener = PageSource(this, 2)
    local.prefs.registerOnSharedPreferenceChangeListener(listener)
    // The initial value comes from ShelfStorage's home instance, not from local.prefs, which the
    // listener watches.
    val s = ShelfStorage.getHomeInstance()
    val p = s.isHomeSubmenuBadge
    (this as FlowCollector<Boolean>).send(p)
    // suspend until the producer is closed
    CollectionsUtil.awaitClose(this, SwitchTask(12, local, listener))
}
