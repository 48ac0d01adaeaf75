/*
 * Loops while the given scope is active, making the same context call on each pass.
 * ScopedAwaitSuspend cancels this loop once its channel delivers an element.
 */
package app.closure

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class PollingSuspend : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.coroutineContext.isActive) {
            b0.s_2.r(coroutineContext).c(app.animation.convert.A0_2(16))
        }
    }
}
