/*
 * Maps TriState ordinals to switch case numbers once, at class load: NotInitialized gets 1 and
 * every other ordinal stays 0.
 */
package app.closure;

public abstract class FocusStateMapping {

    public static final int[] $SwitchMap$app$closure$InitState;

    static {
        int[] mapping = new int[TriState.values().length];
        try {
            mapping[TriState.NotInitialized.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$closure$InitState = mapping;
    }
}
