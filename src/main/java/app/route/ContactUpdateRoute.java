/*
 * A single shared route for "index/contact-update", passed to ShortRoute as a web view with exact
 * matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ContactUpdateRoute extends ShortRoute {
    public static final ContactUpdateRoute INSTANCE = new ContactUpdateRoute("index/contact-update", OpenType.WEB_VIEW, MatchMode.EXACT);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Because only the class is checked, instances with different constructor arguments still
        // count as equal, and the constant hashCode matches that.
        if (!(other instanceof ContactUpdateRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 245197363;
    }

    @Override
    public final String toString() {
        return "ContactUpdate";
    }

    public ContactUpdateRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
