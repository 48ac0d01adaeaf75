/*
 * A single shared route for "page/index/id/terms", built on DetailedRoute as a web view with exact
 * matching. Unlike its sibling detailed routes, it passes layout "col2" and params "app=android"
 * rather than null.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class LicenseAgreementRoute extends DetailedRoute {
    public static final LicenseAgreementRoute INSTANCE = new LicenseAgreementRoute("page/index/id/terms", OpenType.WEB_VIEW, MatchMode.EXACT, "col2", "app=android");

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality ignores path, layout and params and checks only the class, which keeps it
        // consistent with the fixed hashCode.
        if (!(other instanceof LicenseAgreementRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -173218465;
    }

    @Override
    public final String toString() {
        return "LicenseAgreement";
    }

    public LicenseAgreementRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
