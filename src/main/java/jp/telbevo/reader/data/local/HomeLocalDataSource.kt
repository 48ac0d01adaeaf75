package jp.telbevo.reader.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.annotation.Single
import app.prefs.ShelfStorage

@Single
class HomeLocalDataSource(private val context: Context) {

    // Emits the current badge state and again whenever the home shelf preferences change.
    val observeFirstSubMenuBadge: Flow<Boolean> =
        callbackFlow {
            // The badge is re-read from ShelfStorage on every key change in homePreference,
            // and repeats are filtered below.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
                trySend(ShelfStorage.getInstance().isHomeSubmenuBadge())
            }
            trySend(ShelfStorage.getInstance().isHomeSubmenuBadge())
            prefs.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()

    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("oblaVelPreference", Context.MODE_PRIVATE)
    }

    fun setFirstSubMenuBadge(value: Boolean) {
        ShelfStorage.getInstance().setHomeSubmenuBadge(value)
    }
}
