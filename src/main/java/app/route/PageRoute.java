package app.route;

import O6.MatchMode;
import O6.OpenType;
import O6.RouteCategory;

/**
 * Describes a page destination; query and params may be null.
 */
public interface PageRoute {
    /**
     * Shared matcher instance exposed to all implementations.
     */
    RouteMatcher DEFAULT = RouteMatcher.INSTANCE;

    /**
     * The route of a page URL; UnknownRoute when no known route matches.
     */
    static PageRoute findRoute(String url) {
        return DEFAULT.findRoute(url);
    }

    OpenType getType();

    RouteCategory getCategory();

    String getQuery();

    MatchMode getMatchMode();

    String getPath();

    String getParams();
}
