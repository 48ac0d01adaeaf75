package app.animation.convert

import S0.u0_2
import b0.c0_2
import b0.c1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.animation.convert.E_2
import app.animation.convert.G_2
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

suspend fun animationLoop(
    state: c0_2,
    target: G_2,
    coroutineScope: CoroutineScope
) {
    var animationTime = Ref.FloatRef()
    // Starts nonzero, so the loop waits on the flow only after a frame sets it to 0.
    animationTime.element = 1f
    // No exit condition; the loop ends only by cancellation or an exception.
    while (true) {
        val frameCallback = B.q_2(state, target, animationTime, coroutineScope)
        // A context element under this key is not supported and makes the loop fail.
        if (coroutineContext[u0_2.i] != null) {
            throw ClassCastException()
        }
        b0.s_2.r(coroutineContext).c(frameCallback)
        // A value of 0 pauses the loop until the flow emits an accepted value.
        if (animationTime.element == 0f) {
            // Wait until the flow produces a value accepted by the predicate.
            O7.o_2(c1_2(o0.h_2(coroutineScope, 5), null)).first(E_2(2, null))
        }
    }
}
