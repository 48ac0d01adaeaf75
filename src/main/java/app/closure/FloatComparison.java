/*
 * Holds a 1-to-6 level range and a near-zero float test that also accepts NaN.
 */
package app.closure;

public abstract class FloatComparison {
   public static final float MIN_LEVEL = 1.0F;
   public static final float MAX_LEVEL = 6.0F;

   public static final boolean isNearZero(float value) {
      // Both bounds are exclusive, so 0.49 gives true and 0.5 gives false.
      return Float.isNaN(value) || -0.5F < value && value < 0.5F;
   }
}
