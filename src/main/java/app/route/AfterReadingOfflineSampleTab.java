/*
 * A single shared route for the page "afterreading/finish-reading-sample.html". It opens in a web
 * view with wildcard matching, and these three values go to the SimpleRoute superclass.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class AfterReadingOfflineSampleTab extends SimpleRoute {
    public static final AfterReadingOfflineSampleTab INSTANCE = new AfterReadingOfflineSampleTab("afterreading/finish-reading-sample.html", OpenType.WEB_VIEW, MatchMode.WILDCARD);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Any instance of this class equals any other, even one built with another path, so the
        // fixed hashCode stays consistent with equals.
        if (!(other instanceof AfterReadingOfflineSampleTab)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -711983698;
    }

    @Override
    public final String toString() {
        return "AfterReadingOfflineSampleTab";
    }

    public AfterReadingOfflineSampleTab(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
