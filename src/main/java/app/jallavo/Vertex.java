package app.jallavo;

/**
 * A corner or mesh point of a curling page (WipeMode): its position, its normal, and the shade
 * and brightness it is drawn with.
 */
public final class Vertex {
    public double x;
    public double y;
    public double z;
    public double normalX;
    public double normalY;
    public double shade;
    public double brightness;

    public void set(Vertex other) {
        x = other.x;
        y = other.y;
        z = other.z;
        normalX = other.normalX;
        normalY = other.normalY;
        shade = other.shade;
        brightness = other.brightness;
    }

    /** Rotates the position and the normal about the z axis by angle (radians). */
    public void rotate(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double rx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = rx;
        double nx = normalX * cos - normalY * sin;
        normalY = normalX * sin + normalY * cos;
        normalX = nx;
    }
}
