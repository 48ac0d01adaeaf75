/*
 * Relays shared-preference changes into a flow collector, and kind decides how source is read.
 * Kind 0 treats it as AccountLocalDataSource and sends the logged-in state. Any other kind treats
 * it as ShelfDetailConfigLocalDataSource and sends the boolean at synchroKey.
 */
package app.settings

import android.content.SharedPreferences
import app.flow.CoroutineScope
import app.flow.FlowCollector
import jp.telbevo.reader.data.local.AccountLocalDataSource
import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource

class PrefsChangeListener(
    val source: Any,
    val collector: CoroutineScope,
    val kind: Int,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (kind) {
            0 -> {
                val local = source as AccountLocalDataSource
                // Other keys are ignored, and reload runs before isLoggedIn so the check sees the
                // newly stored user id.
                if (key == local.storeUserIdKey) {
                    local.preference.reload()
                    val loggedIn = local.preference.isLoggedIn()
                    (collector as FlowCollector<Boolean>).send(loggedIn)
                }
            }

            else -> {
                val local = source as ShelfDetailConfigLocalDataSource
                if (key == local.synchroKey) {
                    // key equals synchroKey here, so it is non-null, and a removed value reads as
                    // false.
                    val p = prefs.getBoolean(key, false)
                    (collector as FlowCollector<Boolean>).send(p)
                }
            }
        }
    }
}
