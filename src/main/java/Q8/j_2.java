/*
 * A channel-flow operator that collects its upstream flow straight into the given collector and
 * adds no step of its own. create builds a new operator over the same upstream with the given
 * context, capacity and overflow settings. dropChannelOperators hands back just that upstream
 * flow, so nothing of this wrapper survives it.
 */
package Q8;

public final class j_2 extends kotlinx.coroutines.flow.internal.ChannelFlowOperator {
   public j_2(kotlinx.coroutines.flow.Flow flow, kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow overflow) {
      super(flow, context, capacity, overflow);
   }

   public final kotlinx.coroutines.flow.internal.ChannelFlow create(kotlin.coroutines.CoroutineContext context, int capacity, kotlinx.coroutines.channels.BufferOverflow overflow) {
      return new j_2(flow, context, capacity, overflow);
   }

   public final kotlinx.coroutines.flow.Flow dropChannelOperators() {
      return flow;
   }

   /**
    * The suspension marker passes through; anything else becomes kotlin.Unit.INSTANCE.
    */
   public final Object flowCollect(kotlinx.coroutines.flow.FlowCollector collector, kotlin.coroutines.Continuation continuation) {
      Object result = flow.collect(collector, continuation);
      return result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? result : kotlin.Unit.INSTANCE;
   }
}
