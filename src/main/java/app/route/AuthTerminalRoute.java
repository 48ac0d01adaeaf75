/*
 * A single shared external route for "faq/show/3633". ExternalRoute fixes all its other settings,
 * so only this path sets it apart.
 */
package app.route;

public final class AuthTerminalRoute extends ExternalRoute {
    public static final AuthTerminalRoute INSTANCE = new AuthTerminalRoute("faq/show/3633");

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Equality is by class alone, and the constant hashCode agrees with it.
        if (!(other instanceof AuthTerminalRoute)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -1878645286;
    }

    @Override
    public final String toString() {
        return "AuthTerminal";
    }

    public AuthTerminalRoute(String path) {
        super(path);
    }
}
