/*
 * Runs a suspend block as a hand-written SuspendLambda and reports its outcome to a
 * CallbackToFutureAdapter completer. A value goes to set, a CancellationException to setCancelled
 * and any other Throwable to setException. invoke makes a fresh copy through create, which stores
 * the CoroutineScope, and starts it at label 0. If the block suspends, the later resume re-enters
 * invokeSuspend at label 1 with the block's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class FutureCancelContinuation(
    private val block: Function2<CoroutineScope, Continuation<Any?>, Any?>,
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * 0 means the block has not started; 1 means the block has been called and may be suspended.
     */
    private var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // Rethrows a failure that the lambda was started with before the block is run.
                result.getOrThrow()
                try {
                    // The label moves to 1 before the block runs, so a resume after suspension
                    // reaches branch 1 instead of starting the block again.
                    label = 1
                    val value = block.invoke(scope as CoroutineScope, this)
                    // While the block is suspended the completer is left alone; it is completed
                    // only when the resume arrives.
                    if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    completer.set(value)
                } catch (e: CancellationException) {
                    // Cancels the completer's future; the completer lets go of it only when the cancel
                    // took effect.
                    completer.setCancelled()
                } catch (e: Throwable) {
                    completer.setException(e)
                }
                return Unit
            }

            1 -> {
                try {
                    // getOrThrow rethrows a failed resume, so the catches below route it to
                    // setCancelled or setException.
                    completer.set(result.getOrThrow())
                } catch (e: CancellationException) {
                    completer.setCancelled()
                } catch (e: Throwable) {
                    completer.setException(e)
                }
                return Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Each start gets its own instance that shares the block and the completer; value becomes the
     * scope later passed to the block.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = FutureCancelContinuation(
            block = block,
            completer = completer,
            completion = completion as Continuation<Any?>
        )
        continuation.scope = value
        return continuation as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as FutureCancelContinuation).invokeSuspend(Result.success(Unit))
    }

    private var scope: Any? = null
}
