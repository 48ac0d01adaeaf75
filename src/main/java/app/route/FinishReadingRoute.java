/*
 * A single shared route for "product/finish-reading", given to SimpleRoute as a web view with
 * wildcard matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class FinishReadingRoute extends SimpleRoute {
    public static final FinishReadingRoute INSTANCE = new FinishReadingRoute("product/finish-reading", OpenType.WEB_VIEW, MatchMode.WILDCARD);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // The class check alone decides equality, so instances built with different arguments
        // still compare equal. The constant hashCode matches this.
        if (!(other instanceof FinishReadingRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -1259284573;
    }

    @Override
    public final String toString() {
        return "FinishReading";
    }

    public FinishReadingRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
