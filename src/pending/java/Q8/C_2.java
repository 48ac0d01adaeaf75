package Q8;

/**
 * Resumption goes straight to the delegate, but getContext reports the context given here, not the
 * delegate's.
 */
public final class C_2 implements s8.c_2, u8.d_2 {
   public final s8.c_2 i;
   public final s8.h_2 j;

   public C_2(s8.c_2 delegate, s8.h_2 context) {
      this.i = delegate;
      this.j = context;
   }

   /**
    * Returns null when the delegate is not a u8.d_2.
    */
   public final u8.d_2 getCallerFrame() {
      s8.c_2 delegate = this.i;
      if (delegate instanceof u8.d_2) {
         return (u8.d_2)delegate;
      }

      return null;
   }

   public final s8.h_2 getContext() {
      return this.j;
   }

   public final void resumeWith(Object result) {
      this.i.resumeWith(result);
   }
}
