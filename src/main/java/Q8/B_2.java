package Q8;

public final class B_2 implements kotlinx.coroutines.flow.FlowCollector {
   public final kotlinx.coroutines.channels.SendChannel i;

   public B_2(kotlinx.coroutines.channels.SendChannel channel) {
      this.i = channel;
   }

   /**
    * The suspension marker is passed back unchanged. Any other result becomes kotlin.Unit.INSTANCE.
    */
   public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
      Object result = this.i.send(value, continuation);
      return result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? result : kotlin.Unit.INSTANCE;
   }
}
