/*
 * Mutable state of eleven doubles. rotate turns two of its vector pairs, and copyFrom copies the
 * whole state. The constructor sets stiffness to 1 and timeStep from the curl's page count; every
 * other field starts at zero.
 */
package app.pagecurl;

public final class PageTransform {
    public double currentX;
    public double prevY;
    public double prevX;
    public double damping;
    public double restX;
    public double mass;
    public double stiffness;
    public double friction;
    public double timeStep;
    public double velocityX;
    public double velocityY;

    public PageTransform(final PageCurl curl) {
        this.damping = 0.0;
        this.friction = 0.0;
        this.mass = 0.0;
        this.restX = 0.0;
        this.prevX = 0.0;
        this.prevY = 0.0;
        this.currentX = 0.0;
        this.stiffness = 1.0;
        // 0.20000000298023224 is the float 0.2 widened to double; two pages give a step of 1.0.
        this.timeStep = ((curl.pageCount == 2) ? 1.0 : 0.20000000298023224);
    }

    /**
     * Both pairs turn by the same matrix: for angle π/2, (1, 0) becomes (0, -1). No other field
     * changes.
     */
    public final void rotate(final double angle) {
        final double cosA = Math.cos(angle);
        final double sinA = Math.sin(angle);
        final double negSinA = -sinA;
        final double px = this.currentX;
        final double py = this.prevY;
        this.currentX = px * cosA + py * sinA;
        this.prevY = px * negSinA + py * cosA;
        final double vx = this.velocityX;
        final double vy = this.velocityY;
        this.velocityX = vx * cosA + vy * sinA;
        this.velocityY = vx * negSinA + vy * cosA;
    }

    public final void copyFrom(final PageTransform transform) {
        this.currentX = transform.currentX;
        this.prevY = transform.prevY;
        this.prevX = transform.prevX;
        this.restX = transform.restX;
        this.mass = transform.mass;
        this.friction = transform.friction;
        this.damping = transform.damping;
        this.velocityX = transform.velocityX;
        this.velocityY = transform.velocityY;
        this.stiffness = transform.stiffness;
        this.timeStep = transform.timeStep;
    }
}
