/*
 * The store's top page as a single shared route: it opens in a web view under the STORE category
 * and is matched exactly against the path "/". It implements PageRoute directly with no
 * superclass. Its values sit in static fields, with matchMode assigned in the static block. Each
 * getter reads them on every call, so all instances report the same values.
 */
package app.route;

import O6.AuthRequirement;
import O6.MatchMode;
import O6.OpenType;
import O6.RouteCategory;

public final class StoreTopRoute implements PageRoute {
    public static final StoreTopRoute INSTANCE = new StoreTopRoute();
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
        // This route carries no query, and getParams likewise returns null.
        return null;
    }

    @Override
    public final MatchMode getMatchMode() {
        return matchMode;
    }

    @Override
    public final String getPath() {
        return "/";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality is by class only, which matches the constant hashCode.
        if (!(other instanceof StoreTopRoute)) return false;
        return true;
    }

    @Override
    public final String getParams() {
        return null;
    }

    @Override
    public final int hashCode() {
        return -727610756;
    }

    @Override
    public final String toString() {
        return "StoreTop";
    }
}
