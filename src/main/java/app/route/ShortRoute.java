/*
 * Passes null layout and params to Route, so subclasses supply only the path, open type and match
 * mode.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

/**
 * Kind of store page the web page app bar is built for; no layout or params.
 */
public abstract class ShortRoute extends Route {
    public ShortRoute(String path, OpenType openType, MatchMode matchMode) {
        super(path, openType, matchMode, null, null);
    }
}
