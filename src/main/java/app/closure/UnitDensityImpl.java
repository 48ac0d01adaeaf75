/*
 * Density whose pixel density and font scale are both 1.0, so dp, sp and pixel values come out
 * equal.
 */
package app.closure;

public final class UnitDensityImpl implements androidx.compose.ui.unit.Density {

    @Override
    public final float getDensity() {
        return 1.0F;
    }

    @Override
    public final float getFontScale() {
        return 1.0F;
    }
}
