/*
 * An abstract subclass of Route that adds nothing. Its constructor passes all five values straight
 * to Route.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

public abstract class TaggedBaseRoute extends Route {
    public TaggedBaseRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
