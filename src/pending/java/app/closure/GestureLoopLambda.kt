/*
 * Runs a suspendable drag loop. Each step maps the current drag position through ref and state.a,
 * dispatches the resulting offset through the captured i1_2, and stops once the current K1_2
 * reports c. Between steps it suspends on M8.y_2.g waiting for the next value from state.f, and it
 * resumes through label 1. invoke builds a fresh instance through create, so the captured objects
 * are shared while lastInput and label belong to each run.
 */
package app.closure

class GestureLoopLambda(
    val state: O1,
    val ref: l1_2,
    val dragState: kotlin.jvm.internal.v_2,
    c: s8.c_2
) : u8.i_2(2, c), B8.e_2 {

    var label: Int = 0
    var ref2: kotlin.jvm.internal.v_2? = null
    var lastInput: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as i1_2, p2 as s8.c_2) as GestureLoopLambda).invokeSuspend(Unit)
    }

    override fun create(value: Any?, c: s8.c_2): s8.c_2 {
        val clone = GestureLoopLambda(state, ref, dragState, c)
        clone.lastInput = value
        return clone
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = t8.a_2.COROUTINE_SUSPENDED
        val pressEvent = lastInput as i1_2
        val velocityTracker = ref
        val dragCallback = dragState
        val channel = state
        val holder: kotlin.jvm.internal.v_2
        val received: Any?
        when (label) {
            0 -> {
                val delta = velocityTracker.i(velocityTracker.e((dragCallback.i as K1_2).a))
                val logic = channel.a
                val scaled = logic.d(delta)
                val offset = logic.h(scaled)
                val dispatched = pressEvent.a(1, offset)
                val consumed = logic.e(dispatched)
                logic.g(consumed)
                if ((dragCallback.i as K1_2).c) {
                    return Unit
                }
                val events = channel.f
                lastInput = pressEvent
                ref2 = dragCallback
                // label and ref2 are set before suspending, so that a resume takes branch 1 and
                // restores the holder that receives the result.
                label = 1
                val next = M8.y_2.g(E0_2(events, null), this)
                if (next === suspended) {
                    return suspended
                }
                holder = dragCallback
                received = next
            }
            1 -> {
                holder = ref2!!
                received = result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        holder.i = received

        while (true) {
            val drag = dragCallback.i as K1_2
            // drag.a packs two floats. The high 32 bits go to tracker i and the low 32 bits go to
            // tracker j, each with drag.b. Example: 0x3F800000_40000000 gives 1.0f and 2.0f.
            val trackers = channel.e
            (trackers.i as M0.e_2).a(Float.fromBits((drag.a shr 32).toInt()), drag.b)
            (trackers.j as M0.e_2).a(Float.fromBits((drag.a and 0xFFFFFFFFL).toInt()), drag.b)
            // A value already waiting in state.f is also fed to the trackers and merged into the
            // current drag through K1_2.a before the delta is computed.
            val pending = O1.e(channel.f)
            if (pending != null) {
                val pendingTrackers = channel.e
                (pendingTrackers.i as M0.e_2).a(Float.fromBits((pending.a shr 32).toInt()), pending.b)
                (pendingTrackers.j as M0.e_2).a(Float.fromBits((pending.a and 0xFFFFFFFFL).toInt()), pending.b)
                dragCallback.i = (dragCallback.i as K1_2).a(pending)
            }
            val delta = velocityTracker.i(velocityTracker.e((dragCallback.i as K1_2).a))
            val logic = channel.a
            val scaled = logic.d(delta)
            val offset = logic.h(scaled)
            val dispatched = pressEvent.a(1, offset)
            val consumed = logic.e(dispatched)
            logic.g(consumed)
            // This stop check repeats the one made before the first wait, so a drag that ends
            // during the loop returns Unit without suspending again.
            if ((dragCallback.i as K1_2).c) {
                return Unit
            }
            val events = channel.f
            val next = M8.y_2.g(E0_2(events, null), this)
            if (next === suspended) return suspended
            dragCallback.i = next
        }
    }
}
