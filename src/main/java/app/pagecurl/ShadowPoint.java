/*
 * A plain mutable holder with no behaviour: callers write and read its six public values directly.
 */
package app.pagecurl;

/**
 * One point of a curl or drop shadow (PageCurl, WipeMode): its position, the offset to its fully
 * clear partner vertex, and the shadow strength there.
 */
public final class ShadowPoint {
    public double x;
    public double y;
    public double z;
    public double offsetX;
    public double offsetY;
    public double alpha;
}
