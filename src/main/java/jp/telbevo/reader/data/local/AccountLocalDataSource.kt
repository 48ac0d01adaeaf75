/*
 * Reads account state for the rest of the app. The user id and the correctness and new-user checks
 * come from the AccountInfo singleton. The accountPreference file is only watched for writes to
 * store_userid, so that observeIsCorrectAccount can re-emit.
 */
package jp.telbevo.reader.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.annotation.Single
import app.prefs.AccountInfo

@Single
class AccountLocalDataSource(private val context: Context) {
    val preference: AccountInfo
        get() = AccountInfo.INSTANCE

    /**
     * Lazy, so the preference file is opened when observeIsCorrectAccount is first collected
     * rather than at construction.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("accountPreference", Context.MODE_PRIVATE)
    }
    private val storeUserIdKey = "store_userid"

    val userId: String
        get() = preference.getUserId()

    // Emits the current account state and again whenever the stored user id changes.
    val observeIsCorrectAccount: Flow<Boolean> =
        callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == storeUserIdKey) {
                    trySend(isCorrectAccount())
                }
            }
            // The initial value is sent before registration so a collector sees state at once. A
            // rewrite of store_userid that leaves the result unchanged is dropped by
            // distinctUntilChanged.
            trySend(isCorrectAccount())
            prefs.registerOnSharedPreferenceChangeListener(listener)
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.distinctUntilChanged()

    fun isCorrectAccount(): Boolean = preference.isCorrectAccount()

    fun isNewUser(): Boolean {
        // Loads the singleton on first use only; later calls read newUser directly.
        if (!preference.loaded) {
            preference.load()
        }
        return preference.newUser
    }
}
