package app.display;

/**
 * The server settings the app runs with. Written from its callers; only the members that the
 * build's callers read.
 */
public final class ServerConfig {
    private static final ServerConfig sInstance = new ServerConfig();

    /** True in a release build: debug-only diagnostics are skipped. */
    public boolean isRelease = true;

    public static ServerConfig getInstance() {
        return sInstance;
    }
}
