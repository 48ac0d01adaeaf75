/*
 * A coroutine context that carries a throwable in field j alongside another context, and answers
 * every context operation from that wrapped context. Lookups and folds behave exactly as in the
 * wrapped context. Because plus and minusKey return the wrapped context's results, the context
 * they produce no longer holds this wrapper or its throwable.
 */
package Q8;

public final class u_2 implements kotlin.coroutines.CoroutineContext {
   public final kotlin.coroutines.CoroutineContext i;
   public final Throwable j;

   public u_2(Throwable cause, kotlin.coroutines.CoroutineContext context) {
      this.i = context;
      this.j = cause;
   }

   public final Object fold(Object initial, kotlin.jvm.functions.Function2 operation) {
      return this.i.fold(initial, operation);
   }

   public final kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key key) {
      return this.i.get(key);
   }

   public final kotlin.coroutines.CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key key) {
      return this.i.minusKey(key);
   }

   public final kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext context) {
      return this.i.plus(context);
   }
}
