package Q8;

/**
 * Holds no state. Both methods work on a b_2 slot, and b returns an array.
 */
public abstract class d_2 {
   public abstract boolean a(b_2 slot);

   public abstract s8.c_2[] b(b_2 slot);
}
