/*
 * Cold Flow whose collect behaviour depends on kind. Kind 0 collects the i field of a Q_2 source,
 * kind 1 emits the source itself once, kind 2 runs a suspend block, and kind 3 collects a u_2
 * source. Any other kind treats the source as an array of flows and combines them. The source is
 * only cast during collect, so a kind that does not match its source fails there and not when the
 * flow is built.
 */
package app.shelf.recent

import P8.Q_2
import P8.u_2
import Q8.c_2
import Q8.y_2
import collector.FlowCollectorWithCache
import factory.FlowArrayFactory
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import transform.CombineTransform

class SwitchingFlow : Flow<Any?> {

    constructor(source: Any?, kind: Int) {
        this.kind   = kind
        this.source = source
    }

    /**
     * A suspend block always gets kind 2, so callers cannot pair a block with a different kind.
     */
    constructor(source: suspend (FlowCollector<Any?>) -> Unit) {
        this.kind   = 2  // CASE_INLINE
        this.source = source
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            CASE_STATE_FLOW -> (source as Q_2).i.collect(
                FlowCollectorWithCache(collector, 3)
            )
            CASE_SINGLE     -> collector.emit(source)
            CASE_INLINE     -> {
                val wrapper = y_2(collector, currentCoroutineContext())
                try {
                    (source as suspend (FlowCollector<Any?>) -> Unit)(wrapper)
                } finally {
                    // Runs in finally, so the wrapper is released even when the block throws or is
                    // cancelled.
                    wrapper.releaseIntercepted()
                }
            }
            CASE_BOUNDARY   -> (source as u_2).collect(
                FlowCollectorWithCache(collector, 5)
            )
            else            -> {
                // Any kind outside 0 to 3 reaches this branch, so its source has to be an array.
                val flows = source as Array<Flow<Any?>>
                c_2.a(FlowArrayFactory(flows, 16), CombineTransform(3, null), collector, flows)
            }
        }
    }

    private val kind:   Int
    private val source: Any?

    companion object {
        private const val CASE_STATE_FLOW = 0
        private const val CASE_SINGLE     = 1
        private const val CASE_INLINE     = 2
        private const val CASE_BOUNDARY   = 3
    }
}
