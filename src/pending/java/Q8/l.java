/*
 * Resumption state for a suspending d call on its owner. invokeSuspend stores the result in k,
 * sets label m's top bit and re-enters d with null and itself.
 */
package Q8;

public final class l extends u8.c_2 {
   public m_2 i;
   public Object j;
   public Object k;
   public int m;
   public final m_2 l;

   public l(m_2 owner, s8.c_2 completion) {
      super(completion);
      this.l = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.k = result;
      this.m |= Integer.MIN_VALUE;
      return this.l.d(null, this);
   }
}
