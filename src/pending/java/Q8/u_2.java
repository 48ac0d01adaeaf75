package Q8;

/**
 * All four context operations go to the wrapped context. The cause in j takes no part in lookups.
 */
public final class u_2 implements s8.h_2 {
   public final s8.h_2 i;
   public final Throwable j;

   public u_2(Throwable cause, s8.h_2 context) {
      this.i = context;
      this.j = cause;
   }

   public final Object fold(Object initial, B8.e_2 operation) {
      return this.i.fold(initial, operation);
   }

   public final s8.f_2 get(s8.g_2 key) {
      return this.i.get(key);
   }

   public final s8.h_2 minusKey(s8.g_2 key) {
      return this.i.minusKey(key);
   }

   public final s8.h_2 plus(s8.h_2 context) {
      return this.i.plus(context);
   }
}
