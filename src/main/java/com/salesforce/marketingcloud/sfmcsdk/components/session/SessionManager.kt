/*
 * Keeps one shared SessionManager whose session ID is a random UUID fixed when that instance is
 * built, so the ID changes only when a new instance is created or assigned.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.session

import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.UUID

class SessionManager private constructor() {
    val sessionId: String = UUID.randomUUID().toString()

    companion object {
        private const val TAG = "SessionManager"

        @Volatile
        private var _instance: SessionManager? = null

        var instance: SessionManager
            get() = _instance
                ?: throw IllegalStateException("You must initialize the SDK before attempting to use SessionManager.")
            set(value) {
                SdkLogger.Unified.d(TAG) { "instance = $value, _instance = $_instance" }
                _instance = value
            }

        // Unlike instance, returns null instead of throwing before any instance exists.
        val sessionId: String?
            get() = _instance?.sessionId

        // Double-checked locking: the unlocked read keeps the common path cheap, and the second
        // read under the lock stops two threads from each building an instance.
        internal fun create(): SessionManager = _instance
            ?: synchronized(this) {
                _instance
                    ?: SessionManager().also {
                        _instance = it
                    }
            }

        @Suppress("unused")
        internal fun reset() {
            _instance = null
        }
    }
}
