/*
 * A single shared route for "index/contact", built on ShortRoute with a web view and exact
 * matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ContactRoute extends ShortRoute {
    public static final ContactRoute INSTANCE = new ContactRoute("index/contact", OpenType.WEB_VIEW, MatchMode.EXACT);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // The class check alone decides equality, so all instances compare equal and share the
        // constant hash code.
        if (!(other instanceof ContactRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1124107466;
    }

    @Override
    public final String toString() {
        return "Contact";
    }

    public ContactRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
