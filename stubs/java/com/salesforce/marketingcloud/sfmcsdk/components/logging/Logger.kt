// Stand-in for the marketing-cloud SDK's Logger base class (the SDK is not served by any public
// registry). Writes to android.util.Log under the module's tag prefix.
package com.salesforce.marketingcloud.sfmcsdk.components.logging

import android.util.Log

abstract class Logger {
    abstract fun getModule(): ModuleLogger

    private fun tag(tag: String) = getModule().tagPrefix + tag

    fun d(tag: String, msg: () -> String) {
        Log.d(tag(tag), msg())
    }

    @JvmOverloads
    fun w(tag: String, throwable: Throwable? = null, msg: () -> String) {
        Log.w(tag(tag), msg(), throwable)
    }

    @JvmOverloads
    fun e(tag: String, throwable: Throwable? = null, msg: () -> String) {
        Log.e(tag(tag), msg(), throwable)
    }
}
