/*
 * Result of calculateLayout: the bounds plus the unit size in scale and the cell size in width.
 */
package app.display;

public final class PageLayout {
    public PageBounds bounds;
    public int scale;
    public int width;
}
