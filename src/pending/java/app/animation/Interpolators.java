/*
 * Holds shared interpolator instances and helpers that map a fraction to a value between two
 * endpoints.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.interpolator.TableInterpolator;

public abstract class Interpolators {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final TableInterpolator fastOutSlowInInterpolator = new TableInterpolator(1);
    public static final TableInterpolator linearOutSlowInInterpolator = new TableInterpolator(0);
    public static final TableInterpolator defaultInterpolator = new TableInterpolator(TableInterpolator.DEFAULT_TABLE);

    static {
        new DecelerateInterpolator();
    }

    public static float lerp(float start, float end, float amount) {
        return com.google.android.gms.internal.measurement.a_2.a(end, start, amount, start);
    }

    public static float clampedLerp(float start, float end, float startFraction, float endFraction, float fraction) {
        // Fractions at or beyond the bounds return start or end directly, so equal bounds never
        // reach the division. Example: bounds 0.2 to 0.4 and fraction 0.25 give lerp(start, end,
        // 0.05 / 0.2 = 0.25).
        return fraction <= startFraction ? start : fraction >= endFraction ? end : lerp(start, end, (fraction - startFraction) / (endFraction - startFraction));
    }

    public static int lerpInt(int start, float amount, int end) {
        // The argument order is start, amount, end. For example, start 10, amount 0.5 and end 20
        // give round(5.0) + 10 = 15.
        return Math.round(amount * (end - start)) + start;
    }
}
