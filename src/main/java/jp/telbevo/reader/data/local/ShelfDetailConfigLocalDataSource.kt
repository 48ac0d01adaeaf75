/*
 * Publishes the sync menu setting from the shelfPreference file as a flow, using a key name read
 * from string resources; an absent value counts as false.
 */
package jp.telbevo.reader.data.local

import android.content.Context
import android.content.SharedPreferences
import jp.telbevo.reader.R
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.annotation.Single

@Single
class ShelfDetailConfigLocalDataSource(private val context: Context) {
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("shelfPreference", Context.MODE_PRIVATE)
    }

    // Emits the current sync setting and again whenever it changes.
    val observeIsSyncFeatureEnabled: Flow<Boolean> =
        callbackFlow {
            // Only the sync key triggers a send; any other key, or a null key, emits nothing, so
            // unrelated shelf writes cost no read.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                if (key == synchroKey) {
                    trySend(sharedPreferences.getBoolean(synchroKey, false))
                }
            }
            trySend(prefs.getBoolean(synchroKey, false))
            prefs.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()

    /**
     * Lazy because the resource lookup needs the context; it is first touched inside the flow,
     * when a collector starts.
     */
    val synchroKey: String by lazy { context.getString(R.string.enable_slidemenu_synchro) }
}
