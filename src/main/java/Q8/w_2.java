package Q8;

/**
 * A shared single instance. Its context is always kotlin.coroutines.EmptyCoroutineContext.INSTANCE and results passed to resumeWith are
 * ignored.
 */
public final class w_2 implements kotlin.coroutines.Continuation {
   public static final w_2 i = new w_2();

   public final kotlin.coroutines.CoroutineContext getContext() {
      return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
   }

   public final void resumeWith(Object result) {
   }
}
