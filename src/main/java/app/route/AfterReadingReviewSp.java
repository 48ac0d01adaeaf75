/*
 * A single shared route for "afterreading/index_SP.html". It opens in a web view with wildcard
 * matching, and SimpleRoute, its superclass, receives these values.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class AfterReadingReviewSp extends SimpleRoute {
    public static final AfterReadingReviewSp INSTANCE = new AfterReadingReviewSp("afterreading/index_SP.html", OpenType.WEB_VIEW, MatchMode.WILDCARD);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality looks only at the class, not at path or modes, so every instance matches every
        // other and shares the one constant hash code.
        if (!(other instanceof AfterReadingReviewSp)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -696011621;
    }

    @Override
    public final String toString() {
        return "AfterReadingReviewSp";
    }

    public AfterReadingReviewSp(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
