/*
 * Circular hit region given by a centre and a radius, where a point is inside when its distance
 * from the centre is at most the radius.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area;

public class CircleArea extends Area {

    private final float mCenterX;
    private final float mCenterY;
    private final float mRadius;

    private CircleArea(float centerX, float centerY, float radius) {
        mCenterX = centerX;
        mCenterY = centerY;
        mRadius = radius;
        
        // A negative radius is rejected; a radius of 0 matches only the centre.
        if (radius < 0) {
            throw new IllegalArgumentException("Invalid CircleArea parameter given");
        }
    }

    protected static CircleArea create(float[] params) {
        return new CircleArea(params[0], params[1], params[2]);
    }

    @Override
    public boolean isInArea(float x, float y) {
        // Compares squared distances, so no square root is needed, e.g. centre (0,0) with radius 5
        // puts (3,4) inside because 25 <= 25.
        float dx = mCenterX - x;
        float dy = mCenterY - y;
        return (dx * dx) + (dy * dy) <= (mRadius * mRadius);
    }
}
