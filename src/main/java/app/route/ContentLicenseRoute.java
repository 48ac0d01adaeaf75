/*
 * A single shared route for "page/index/id/abj", built on DetailedRoute with a web view, exact
 * matching, and null for both layout and params.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ContentLicenseRoute extends DetailedRoute {
    public static final ContentLicenseRoute INSTANCE = new ContentLicenseRoute("page/index/id/abj", OpenType.WEB_VIEW, MatchMode.EXACT, null, null);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality is decided by class alone, so any two instances are equal whatever layout or
        // params they hold. The constant hashCode keeps them consistent.
        if (!(other instanceof ContentLicenseRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 219154846;
    }

    @Override
    public final String toString() {
        return "ContentLicense";
    }

    public ContentLicenseRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
