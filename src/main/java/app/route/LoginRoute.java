/*
 * A single shared route for "login", built on WebRoute with a web view and exact matching.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public final class LoginRoute extends WebRoute {
    public static final LoginRoute INSTANCE = new LoginRoute("login", OpenType.WEB_VIEW, MatchMode.EXACT);

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Every instance equals every other because only the class is checked, and all of them
        // share the constant hash code.
        if (!(other instanceof LoginRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -2117897581;
    }

    @Override
    public final String toString() {
        return "Login";
    }

    public LoginRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode);
    }
}
