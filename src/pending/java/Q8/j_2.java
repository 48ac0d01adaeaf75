package Q8;

public final class j_2 extends i_2 {
   public j_2(P8.h_2 flow, s8.h_2 context, int capacity, O8.a_2 overflow) {
      super(flow, context, capacity, overflow);
   }

   /**
    * Copies keep l_2 as their source; only context, capacity and overflow change.
    */
   public final g_2 e(s8.h_2 context, int capacity, O8.a_2 overflow) {
      return new j_2(l_2, context, capacity, overflow);
   }

   public final P8.h_2 f() {
      return l_2;
   }

   /**
    * The suspension marker passes through; anything else becomes o8.t_2.a.
    */
   public final Object g(P8.i_2 collector, s8.c_2 continuation) {
      Object result = l_2.a(collector, continuation);
      return result == t8.a_2.COROUTINE_SUSPENDED ? result : o8.t_2.a;
   }
}
