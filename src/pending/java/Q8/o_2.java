/*
 * Keeps the block as m. e copies the operator with a new context, capacity and overflow. g hands
 * an n_2 over itself and the collector to M8.y_2.g, passing the suspension marker through and
 * returning o8.t_2.a otherwise.
 */
package Q8;

public final class o_2 extends i_2 {
   public final u8.i_2 m;

   public o_2(B8.f_2 block, P8.h_2 flow, s8.h_2 context, int capacity, O8.a_2 overflow) {
      super(flow, context, capacity, overflow);
      this.m = (u8.i_2)block;
   }

   public final g_2 e(s8.h_2 context, int capacity, O8.a_2 overflow) {
      return new o_2((B8.f_2)this.m, l_2, context, capacity, overflow);
   }

   public final Object g(P8.i_2 collector, s8.c_2 continuation) {
      Object result = M8.y_2.g(new n_2(this, collector, null), continuation);
      return result == t8.a_2.COROUTINE_SUSPENDED ? result : o8.t_2.a;
   }
}
