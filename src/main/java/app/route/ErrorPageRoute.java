/*
 * A single shared route for "error" that extends Route directly. It opens in a web view, is
 * matched exactly, and has null layout and params.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class ErrorPageRoute extends Route {
    public static final ErrorPageRoute INSTANCE = new ErrorPageRoute("error", OpenType.WEB_VIEW, MatchMode.EXACT, null, null);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Any instance of this class equals any other, regardless of constructor arguments, so the
        // constant hashCode stays consistent with equals.
        if (!(other instanceof ErrorPageRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -1323941151;
    }

    @Override
    public final String toString() {
        return "ErrorPage";
    }

    public ErrorPageRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
