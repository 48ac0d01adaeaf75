package app.pagecurl;

/**
 * The drawing surface a page-turn effect draws its frames on (PageTurnView).
 */
public interface PageSurface {
}
