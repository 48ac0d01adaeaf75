/*
 * Flow collector that writes each emitted state into a shared AtomicReference, presenting itself
 * as a reference to that reference's set method. Equality and hashing follow that function
 * delegate.
 */
package coroutines

import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector

class StateSetCollector(private val stateRef: AtomicReference<StateValue>) : FlowCollector<StateValue>, FunctionAdapter {
    // Describes this collector as a reference to AtomicReference.set on stateRef
    override fun getFunctionDelegate(): Function<*> =
        AdaptedFunctionReference(2, stateRef, AtomicReference::class.java, "set", "set(Ljava/lang/Object;)V", 4)

    override suspend fun emit(value: StateValue) {
        // Last write wins: earlier states are overwritten, not queued.
        stateRef.set(value)
    }

    override fun equals(other: Any?): Boolean =
        other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
