/*
 * Holds a DensityDelegate and closes it when run. invoke builds a fresh instance through create
 * with the same host and calls its invokeSuspend once. invokeSuspend passes the incoming result to
 * com.bumptech.glide.d_2.M and then calls host.close(). invoke then returns o8.t_2.a.
 */
package app.closure;

public final class ResetSuspendLambda extends u8.i_2 implements B8.e_2 {
   public final DensityDelegate host;

   public ResetSuspendLambda(DensityDelegate host, s8.c_2 continuation) {
      super(2, continuation);
      this.host = host;
   }

   @Override
   public final s8.c_2 create(Object value, s8.c_2 continuation) {
      return new ResetSuspendLambda(this.host, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      ResetSuspendLambda lambda = (ResetSuspendLambda)this.create((M8.v_2)coroutineScope, (s8.c_2)continuation);
      o8.t_2 unit = o8.t_2.a;
      lambda.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      t8.a_2 marker = t8.a_2.COROUTINE_SUSPENDED;
      com.bumptech.glide.d_2.M(result);
      this.host.close();
      return o8.t_2.a;
   }
}
