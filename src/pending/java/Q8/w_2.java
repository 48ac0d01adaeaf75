package Q8;

/**
 * A shared single instance. Its context is always s8.i_2.i and results passed to resumeWith are
 * ignored.
 */
public final class w_2 implements s8.c_2 {
   public static final w_2 i = new w_2();

   public final s8.h_2 getContext() {
      return s8.i_2.i;
   }

   public final void resumeWith(Object result) {
   }
}
