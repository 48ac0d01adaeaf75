/*
 * A cancellation exception with a fixed message whose field i holds the collector it was built
 * with. fillInStackTrace records no frames at all.
 */
package Q8;

import java.util.concurrent.CancellationException;

public final class a_2 extends CancellationException {
   public final transient Object i;

   public a_2(kotlinx.coroutines.flow.FlowCollector owner) {
      super("Flow was aborted, no more elements needed");
      this.i = owner;
   }

   public final Throwable fillInStackTrace() {
      // the stack trace is left empty
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
