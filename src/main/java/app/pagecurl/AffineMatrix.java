/*
 * Plain holder of six public double fields, with no methods or checks.
 */
package app.pagecurl;

public final class AffineMatrix {
    public double scaleX;
    public double skewY;
    public double skewX;
    public double scaleY;
    public double translateX;
    public double translateY;
}
