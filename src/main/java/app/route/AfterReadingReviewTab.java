/*
 * A single shared route for "afterreading/index.html", handed to SimpleRoute with a web view and
 * wildcard matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class AfterReadingReviewTab extends SimpleRoute {
    public static final AfterReadingReviewTab INSTANCE = new AfterReadingReviewTab("afterreading/index.html", OpenType.WEB_VIEW, MatchMode.WILDCARD);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Passing the class check is enough for equality, so instances built with different
        // arguments still compare equal, matching the constant hashCode.
        if (!(other instanceof AfterReadingReviewTab)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -101523177;
    }

    @Override
    public final String toString() {
        return "AfterReadingReviewTab";
    }

    public AfterReadingReviewTab(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
