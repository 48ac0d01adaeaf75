/*
 * Immutable holder of five float spacing values. Equality compares each field through n1.f_2.b,
 * and the hash combines all five fields.
 */
package app.ui;

public final class SpacingValues {
    public final float bottom;
    public final float end;
    public final float extra;
    public final float start;
    public final float top;

    public SpacingValues(float start, float top, float end, float bottom, float extra) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && (obj instanceof SpacingValues)) {
                SpacingValues spacingValues = (SpacingValues) obj;
                // All five fields must match. null or any non-SpacingValues object gives false,
                // and the same reference gives true at once.
                if (n1.f_2.b(this.start, spacingValues.start) && n1.f_2.b(this.top, spacingValues.top) && n1.f_2.b(this.end, spacingValues.end) && n1.f_2.b(this.bottom, spacingValues.bottom) && n1.f_2.b(this.extra, spacingValues.extra)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from start's hash times 31, folds in top, end and bottom through a_2.b
        // with multiplier 31, then adds extra's hash. Reordering these steps changes the resulting
        // value.
        return Float.hashCode(this.extra) + com.google.android.gms.internal.measurement.a_2.b(com.google.android.gms.internal.measurement.a_2.b(com.google.android.gms.internal.measurement.a_2.b(Float.hashCode(this.start) * 31, this.top, 31), this.end, 31), this.bottom, 31);
    }
}
