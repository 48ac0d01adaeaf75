/*
 * Each route is an immutable description whose getters return the constructor's values. findRoute
 * looks a URL up through RouteMatcher's singleton and its sorted route list.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;
import O6.RouteCategory;

/**
 * A store page of the app's web views: its path on the store host, where it opens, how it is
 * matched, its layout and its fixed query params (layout and params may be null).
 */
public abstract class Route implements PageRoute {
    public final String path;
    public final OpenType type;
    public final MatchMode matchMode;
    public final String layout;
    public final String params;

    public Route(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        this.path = path;
        this.type = openType;
        this.matchMode = matchMode;
        this.layout = layout;
        this.params = params;
    }

    /**
     * A static entry point that returns UnknownRoute rather than null when nothing matches.
     */
    public static PageRoute findRoute(String url) {
        return RouteMatcher.INSTANCE.findRoute(url);
    }

    @Override
    public OpenType getType() {
        return type;
    }

    /**
     * Every route reports the STORE category unless a subclass overrides this.
     */
    @Override
    public RouteCategory getCategory() {
        return RouteCategory.STORE;
    }

    /**
     * Returns null by default, so only a subclass override can supply a query.
     */
    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public MatchMode getMatchMode() {
        return matchMode;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getParams() {
        return params;
    }
}
