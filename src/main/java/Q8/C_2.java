/*
 * Wraps a continuation so that code resumed through it sees the context given at construction
 * instead of the delegate's own. Each result passed to resumeWith goes straight to the delegate.
 * For stack walking, the delegate stands in as the caller frame, and this wrapper reports no stack
 * trace element of its own.
 */
package Q8;

public final class C_2 implements kotlin.coroutines.Continuation, kotlin.coroutines.jvm.internal.CoroutineStackFrame {
   public final kotlin.coroutines.Continuation i;
   public final kotlin.coroutines.CoroutineContext j;

   public C_2(kotlin.coroutines.Continuation delegate, kotlin.coroutines.CoroutineContext context) {
      this.i = delegate;
      this.j = context;
   }

   /**
    * Returns null when the delegate is not a kotlin.coroutines.jvm.internal.CoroutineStackFrame.
    */
   public final kotlin.coroutines.jvm.internal.CoroutineStackFrame getCallerFrame() {
      kotlin.coroutines.Continuation delegate = this.i;
      if (delegate instanceof kotlin.coroutines.jvm.internal.CoroutineStackFrame) {
         return (kotlin.coroutines.jvm.internal.CoroutineStackFrame)delegate;
      }

      return null;
   }

   public final StackTraceElement getStackTraceElement() {
      return null;
   }

   public final kotlin.coroutines.CoroutineContext getContext() {
      return this.j;
   }

   public final void resumeWith(Object result) {
      this.i.resumeWith(result);
   }
}
