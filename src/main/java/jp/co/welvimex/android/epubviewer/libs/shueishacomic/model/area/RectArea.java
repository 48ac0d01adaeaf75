/*
 * Axis-aligned rectangular hit region from left, top, right and bottom, with all four edges
 * counted as inside.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area;

public class RectArea extends Area {

    private final float mBottom;
    private final float mLeft;
    private final float mRight;
    private final float mTop;

    private RectArea(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        // Requires left <= right and top <= bottom; equal values give a zero-width or zero-height
        // region that still matches points on that line.
        if (left > right || top > bottom) {
            throw new IllegalArgumentException("Invalid RectArea parameter given");
        }
    }

    /**
     * Reads only the first four numbers and ignores any extra ones.
     */
    protected static RectArea create(float[] params) {
        return new RectArea(params[0], params[1], params[2], params[3]);
    }

    @Override
    public boolean isInArea(float x, float y) {
        return (x >= mLeft && x <= mRight) && (y >= mTop && y <= mBottom);
    }
}
