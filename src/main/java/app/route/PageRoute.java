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

    OpenType getType();

    RouteCategory getCategory();

    String getQuery();

    MatchMode getMatchMode();

    String getPath();

    String getParams();
}
