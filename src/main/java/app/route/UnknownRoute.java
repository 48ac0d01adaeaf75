/*
 * A route with the same settings as StoreTopRoute: web view, STORE category, exact matching, and
 * null query and params. It differs in its empty path, its name "Unknown", and its own equality
 * and hash code. Its values are static fields, with matchMode set in the static block, and each
 * getter reads them on every call.
 */
package app.route;

import O6.AuthRequirement;
import O6.MatchMode;
import O6.OpenType;
import O6.RouteCategory;

public final class UnknownRoute implements PageRoute {
    public static final UnknownRoute INSTANCE = new UnknownRoute();
    public static final OpenType type = OpenType.WEB_VIEW;
    public static final RouteCategory category = RouteCategory.STORE;
    public static final MatchMode matchMode;

    static {
        AuthRequirement authRequirement = AuthRequirement.AUTH;
        matchMode = MatchMode.EXACT;
    }

    @Override
    public final OpenType getType() {
        return type;
    }

    @Override
    public final RouteCategory getCategory() {
        return category;
    }

    @Override
    public final String getQuery() {
        return null;
    }

    @Override
    public final MatchMode getMatchMode() {
        return matchMode;
    }

    @Override
    public final String getPath() {
        return "";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnknownRoute)) return false;
        // Any UnknownRoute equals any other, but never equals a StoreTopRoute even though their
        // values match, because the check is by class.
        return true;
    }

    @Override
    public final String getParams() {
        return null;
    }

    @Override
    public final int hashCode() {
        return -225156734;
    }

    @Override
    public final String toString() {
        return "Unknown";
    }
}
