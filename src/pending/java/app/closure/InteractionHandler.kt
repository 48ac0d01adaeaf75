/*
 * Base for handlers that run a block as user input on the session and set busy while it runs.
 * runListeners invokes each change of an event in index order.
 */
package app.closure

import kotlinx.coroutines.coroutineScope

internal abstract class InteractionHandler(
    val session: InputSession,
    onChange: (Any?, Any?) -> Unit,
    var config: n1.c_2,
) {

    var busy: Boolean = false
    val onChange: (Any?, Any?) -> Unit = onChange
    val queue: g3.c_2 = g3.c_2(1)

    companion object {
        @JvmStatic
        fun runListeners(event: L0.l) {
            val changes = event.a
            for (i in 0 until changes.size) changes[i].a()
        }
    }

    // The busy flag is only reset when the block completes normally.
    suspend fun runInBusyScope(block: suspend (Any?) -> Unit) {
        busy = true
        // Suspends until UserInputSuspend and any children it launches in this scope finish.
        coroutineScope(UserInputSuspend(this, block))
        busy = false
    }
}
