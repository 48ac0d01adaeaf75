/*
 * Holds one shared instance with the store server settings: fixed values come from a resource
 * bundle loaded once at class initialization, and load() fills the stored prefix fields from
 * ShelfState. Call load() before reading shelfState, which stays null until then.
 */
package app.display;

import java.util.ResourceBundle;

/**
 * The store web server the app talks to. Written from its callers: the host of the store's web
 * pages comes from the setting {@code storeHost} (resources.properties), the recommend host is the
 * one the API client names; {@code prefix} is the server prefix a non-production build asks for.
 */
public final class ServerConfig {
    private static final ServerConfig sInstance = new ServerConfig();
    /**
     * getBundle throws MissingResourceException if the bundle is absent, which would fail class
     * initialization.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /** True in a release build: debug-only diagnostics are skipped. */
    public boolean isRelease = true;
    /** The server prefix chosen at first run (non-production builds). */
    public String prefix = "";
    /** The shelf state the stored prefix is read from and written to (set by load()). */
    public app.prefs.ShelfState shelfState = null;
    /** True when the build names its server, so no prefix has to be asked for. */
    public boolean configured = false;
    /** The stored server prefix ("prefix_baseUrl"), empty until one is chosen. */
    public String serverUrl = "";

    public static ServerConfig getInstance() {
        return sInstance;
    }

    /** The store web host, e.g. "store.example". */
    public String getHost() {
        // getString throws MissingResourceException when the storeHost key is absent.
        return resources.getString("storeHost");
    }

    public String getStoreHost() {
        return getHost();
    }

    public String getDomain() {
        return getHost();
    }

    public String getBaseUrl() {
        return resources.getString("protocolHttps").trim() + "://" + getHost().trim();
    }

    /** The recommend / log host, as the API client builds it. */
    public String getEmmQUrl() {
        return "recommend.store.example";
    }

    /** Reads the stored server prefix; a production build has its server and needs none. */
    public void load() {
        shelfState = new app.prefs.ShelfState(0);
        // A missing stored value becomes empty text, and prefix always mirrors serverUrl.
        serverUrl = shelfState.prefixBaseUrl == null ? "" : shelfState.prefixBaseUrl;
        prefix = serverUrl;
        configured = app.format.BuildFlavor.of("prod") == app.format.BuildFlavor.PROD;
    }
}
