package Q8;

public final class B_2 implements P8.i_2 {
   public final O8.x_2 i;

   public B_2(O8.u_2 channel) {
      this.i = channel;
   }

   /**
    * The suspension marker is passed back unchanged. Any other result becomes o8.t_2.a.
    */
   public final Object d(Object value, s8.c_2 continuation) {
      Object result = this.i.i(value, continuation);
      return result == t8.a_2.COROUTINE_SUSPENDED ? result : o8.t_2.a;
   }
}
