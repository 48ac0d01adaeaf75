/*
 * Maps Orientation ordinals to switch cases, Horizontal to 1 and Vertical to 2; a NoSuchFieldError
 * on either store leaves just that slot at 0.
 */
package app.closure;

public abstract class OrientationMapping {

    public static final int[] $SwitchMap$app$closure$Orientation;

    static {
        int[] mapping = new int[Orientation.values().length];
        try {
            mapping[Orientation.Horizontal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Orientation.Vertical.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$closure$Orientation = mapping;
    }
}
