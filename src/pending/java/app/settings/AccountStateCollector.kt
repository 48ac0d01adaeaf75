/*
 * Emits the account's logged-in state into a flow, sends the current value first, and then relays
 * changes through a kind-0 PrefsChangeListener until the producer closes.
 */
package app.settings

import app.dispatch2.SwitchTask
import app.flow.CoroutineScope
import app.flow.FlowCollector
import app.workdb.CollectionsUtil
import jp.telbevo.reader.data.local.AccountLocalDataSource

suspend fun CoroutineScope.AccountStateCollector(local: AccountLocalDataSource) {
    // The listener is registered before the initial read, so a change made just after that read is
    // still sent.
    val listener = PrefsChangeListener(local, this, 0)
    local.prefs.registerOnSharedPreferenceChangeListener(listener)
    val loggedIn = local.preference.isLoggedIn()
    (this as FlowCollector<Boolean>).send(loggedIn)
    // suspend until the producer is closed
    CollectionsUtil.awaitClose(this, SwitchTask(9, local, listener))
}
