/*
 * Two constants: EXACT compares the whole path, while WILDCARD accepts the route path anywhere
 * inside it.
 */
package O6;

/**
 * How a route's path is matched against a page URL: EXACT needs the whole path, WILDCARD finds it
 * anywhere in the path (so a local asset page and a store page with more segments both match).
 */
public enum MatchMode {
    EXACT,
    WILDCARD
}
