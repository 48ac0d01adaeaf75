/*
 * Mutable holder for the position, margins and edges calculateLayout computes.
 */
package app.display;

public final class PageBounds {
    public int x;
    public int y;
    public int marginRight;
    public int marginLeft;
    public int top;
    public int bottom;
}
