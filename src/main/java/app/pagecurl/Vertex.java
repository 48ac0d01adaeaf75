/*
 * A mutable value object that the page-curl code copies and turns in place. set duplicates every
 * field, and rotate moves only the position and the corner direction.
 */
package app.pagecurl;

/**
 * A corner or mesh point of a curling page (PageCurl, WipeMode): its position, its unit corner
 * coordinates (the direction its shadow falls), its colour shade and alpha, and its front and back
 * texture coordinates.
 */
public final class Vertex {
    public double x;
    public double y;
    public double z;
    public double unitX;
    public double unitY;
    public double shade = 1.0;
    public double alpha = 1.0;
    public double frontTexX;
    public double frontTexY;
    public double backTexX;
    public double backTexY;

    /**
     * Copies all eleven fields, so a reused vertex can take on another's full state without a new
     * allocation.
     */
    public void set(Vertex other) {
        x = other.x;
        y = other.y;
        z = other.z;
        unitX = other.unitX;
        unitY = other.unitY;
        shade = other.shade;
        alpha = other.alpha;
        frontTexX = other.frontTexX;
        frontTexY = other.frontTexY;
        backTexX = other.backTexX;
        backTexY = other.backTexY;
    }

    /** Rotates the position and the unit corner coordinates about the z axis by angle (radians). */
    public void rotate(double angle) {
        // Turning (1, 0) by π/2 gives cos about 0 and sin 1, so rx is 0 and y is 1, and the point
        // becomes (0, 1). rx holds the new x so that the old x is still there when y is computed.
        // z, shade, alpha and the textures stay unchanged.
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double rx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = rx;
        double ux = unitX * cos - unitY * sin;
        unitY = unitX * sin + unitY * cos;
        unitX = ux;
    }
}
