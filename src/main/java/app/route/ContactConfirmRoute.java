/*
 * A single shared route for "index/contact-confirm", given to ShortRoute with a web view and exact
 * matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ContactConfirmRoute extends ShortRoute {
    public static final ContactConfirmRoute INSTANCE = new ContactConfirmRoute("index/contact-confirm", OpenType.WEB_VIEW, MatchMode.EXACT);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality depends only on the class, so every instance equals every other, even one made
        // with a different path. The fixed hashCode is consistent with this.
        if (!(other instanceof ContactConfirmRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 196731542;
    }

    @Override
    public final String toString() {
        return "ContactConfirm";
    }

    public ContactConfirmRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
