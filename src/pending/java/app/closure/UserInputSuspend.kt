/*
 * Runs the source block through the owner session's mutate, tagged UserInput.
 * InteractionHandler.runInBusyScope supplies this block.
 */
package app.closure

import kotlinx.coroutines.CoroutineScope

internal class UserInputSuspend(
    private val owner: InteractionHandler,
    private val source: suspend (Any?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val session = owner.session
        session.mutate(z.w0_2.UserInput, source)
    }
}
