/*
 * Resumption state for its owner's d. invokeSuspend saves the result in i, sets k's top bit and
 * calls d again with itself.
 */
package Q8;

public final class q_2 extends u8.c_2 {
   public Object i;
   public int k;
   public final r_2 j;

   public q_2(r_2 owner, s8.c_2 completion) {
      super(completion);
      this.j = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.i = result;
      this.k |= Integer.MIN_VALUE;
      return this.j.d(null, this);
   }
}
