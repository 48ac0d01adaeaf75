/*
 * A single shared route for "page/index/id/cookie-policy", handed to DetailedRoute as a web view
 * with exact matching and no layout or params.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class CookiePolicyRoute extends DetailedRoute {
    public static final CookiePolicyRoute INSTANCE = new CookiePolicyRoute("page/index/id/cookie-policy", OpenType.WEB_VIEW, MatchMode.EXACT, null, null);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Every instance equals every other because only the class is tested, even if a different
        // layout or params were passed in. The fixed hashCode agrees.
        if (!(other instanceof CookiePolicyRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1694284364;
    }

    @Override
    public final String toString() {
        return "CookiePolicy";
    }

    public CookiePolicyRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
