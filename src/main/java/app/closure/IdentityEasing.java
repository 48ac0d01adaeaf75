/*
 * Transform that returns its input unchanged, so 0.25 maps to 0.25.
 */
package app.closure;

public final class IdentityEasing implements FloatTransform {
    @Override
    public final float transform(float x) {
        return x;
    }
}
