package Q8;

/**
 * A shared single instance. It discards every value and returns o8.t_2.a without suspending.
 */
public final class x_2 implements P8.i_2 {
   public static final x_2 i = new x_2();

   public final Object d(Object value, s8.c_2 continuation) {
      return o8.t_2.a;
   }
}
