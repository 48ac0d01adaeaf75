package app.closure

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class ScopedAwaitSuspend(
    private val body: Channel<*>,
) : suspend (CoroutineScope) -> Any? {
    // Keeps the polling job alive only while waiting for the next element.
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val job = scope.launch(block = PollingSuspend())
        try {
            return body.receive()
        } finally {
            // Cancelling in finally stops the polling job whether receive returns, throws or is
            // cancelled.
            job.cancel()
        }
    }
}
