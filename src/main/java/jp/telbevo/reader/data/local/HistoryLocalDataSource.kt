/*
 * Exposes two shelf badge flags as flows and clears them. Each flow reads a fresh
 * HistoryAcquisition when it starts and again on any change to the shelfPreference file, whatever
 * the key, and distinctUntilChanged drops repeats. The callbackFlow blocks run once per collector,
 * not at construction, so prefs can be declared below them and still be ready.
 */
package jp.telbevo.reader.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.annotation.Single
import app.prefs.HistoryAcquisition

@Single
class HistoryLocalDataSource(private val context: Context) {

    // Emits the current badge state and again whenever the shelf preferences change.
    val observeNewVolumeItemBadge: Flow<Boolean> =
        callbackFlow {
            // Fires for every key, so unrelated shelf settings also trigger a re-read; an
            // unchanged flag is then filtered out.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                trySend(HistoryAcquisition().hasNewVolume)
            }
            trySend(HistoryAcquisition().hasNewVolume)
            prefs.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()

    val observeKebabMenuBadge: Flow<Boolean> =
        callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                trySend(HistoryAcquisition().actionBarBadge)
            }
            trySend(HistoryAcquisition().actionBarBadge)
            prefs.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()

    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("shelfPreference", Context.MODE_PRIVATE)
    }

    /**
     * Turns off both flags, the new-volume badge and the kebab menu badge, whereas
     * clearKebabMenuBadge below leaves hasNewVolume untouched.
     */
    fun clearAllNewVolumeBadges() {
        val acquisition = HistoryAcquisition()
        acquisition.hasNewVolume = false
        acquisition.actionBarBadge = false
    }

    fun clearKebabMenuBadge() {
        val acquisition = HistoryAcquisition()
        acquisition.actionBarBadge = false
    }
}
