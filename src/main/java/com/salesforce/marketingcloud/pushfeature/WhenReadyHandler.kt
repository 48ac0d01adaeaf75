/*
 * Posts a one-time call to a subclass's execute on a looper thread. deliverSdk queues it at most
 * once, and both steps lock the same instance, so repeat calls never post again.
 */
package com.salesforce.marketingcloud.pushfeature

import android.os.Handler
import android.os.Looper

internal abstract class WhenReadyHandler(
    looper: Looper?,
    val listener: WhenReadyListener
) {
    @Volatile
    private var running = false

    @Volatile
    var completed = false
        private set

    private val looper: Looper? = looper

    // Delivers to the listener at most once
    private val runnable = Runnable {
        synchronized(this) {
            if (!completed) {
                execute(listener)
                completed = true
            }
        }
    }
    private val handler: Handler

    init {
        // Uses the given looper, else the calling thread's looper, else the main looper.
        handler = Handler(looper ?: Looper.myLooper() ?: Looper.getMainLooper())
    }

    fun deliverSdk() {
        synchronized(this) {
            if (completed || running) return
            running = true
            handler.post(runnable)
        }
    }

    abstract fun execute(listener: WhenReadyListener)
}
