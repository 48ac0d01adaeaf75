/*
 * Suspending block that calls the owner's update on each invocation and ignores the scope.
 */
package app.closure

import kotlinx.coroutines.CoroutineScope

internal class DelegateSuspend(
    private val owner: DensityDelegate,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.update()
    }
}
