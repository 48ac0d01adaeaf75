/*
 * A single shared route for "bviewer" that extends Route directly. It opens in a web view, is
 * matched exactly, and passes null for both layout and params.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class BinBViewerRoute extends Route {
    public static final BinBViewerRoute INSTANCE = new BinBViewerRoute("bviewer", OpenType.WEB_VIEW, MatchMode.EXACT, null, null);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Every instance of this class equals every other whatever its constructor arguments were,
        // and the constant hashCode mirrors that.
        if (!(other instanceof BinBViewerRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -132147482;
    }

    @Override
    public final String toString() {
        return "BinBViewerRoute";
    }

    public BinBViewerRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
