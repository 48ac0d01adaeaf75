package Q8;

/**
 * A shared single instance. It discards every value and returns kotlin.Unit.INSTANCE without suspending.
 */
public final class x_2 implements kotlinx.coroutines.flow.FlowCollector {
   public static final x_2 i = new x_2();

   public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
      return kotlin.Unit.INSTANCE;
   }
}
