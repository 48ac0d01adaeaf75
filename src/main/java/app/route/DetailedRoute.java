/*
 * Forwards all five parts unchanged to Route, layout and params included; the subclasses supply
 * the actual values.
 */
package app.route;

import O6.MatchMode;
import O6.OpenType;

/**
 * Kind of store page (terms, licences, policies) the web page app bar shows with the detail title.
 */
public abstract class DetailedRoute extends Route {
    public DetailedRoute(String path, OpenType openType, MatchMode matchMode, String layout, String params) {
        super(path, openType, matchMode, layout, params);
    }
}
