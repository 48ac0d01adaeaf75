/*
 * A single shared route for "index/contact-complete", opened in a web view with exact matching. It
 * extends ShortRouteVariant, whereas the other contact routes extend ShortRoute.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ContactCompleteRoute extends ShortRouteVariant {
    public static final ContactCompleteRoute INSTANCE = new ContactCompleteRoute("index/contact-complete", OpenType.WEB_VIEW, MatchMode.EXACT);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Any two instances are equal because only the class is checked, which keeps equals
        // consistent with the fixed hashCode.
        if (!(other instanceof ContactCompleteRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1784393763;
    }

    @Override
    public final String toString() {
        return "ContactComplete";
    }

    public ContactCompleteRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
