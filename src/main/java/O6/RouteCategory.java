/*
 * Two constants, STORE and FAQ, naming a route path's site.
 */
package O6;

/**
 * The site a route's path belongs to: the store web host, or the FAQ site.
 */
public enum RouteCategory {
    STORE,
    FAQ
}
