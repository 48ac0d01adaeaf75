/*
 * Polygon hit region built from consecutive x,y pairs, tested with a winding-number count over its
 * edges, closing edge included.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area;

import android.graphics.PointF;

public class PolyArea extends Area {

    private final PointF[] mPoints;

    /**
     * An odd count of numbers is rejected because the last x would have no y.
     */
    private PolyArea(float[] params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid PolyArea parameter given");
        }
        this.mPoints = new PointF[params.length / 2];
        for (int i = 0, size = this.mPoints.length; i < size; ++i) {
            this.mPoints[i] = new PointF(params[i * 2], params[i * 2 + 1]);
        }
    }

    protected static PolyArea create(float[] params) {
        return new PolyArea(params);
    }

    @Override
    public boolean isInArea(float x, float y) {
        // 巻き数で点の内外を判定
        PointF bPoint = this.mPoints[0];
        boolean bLeft = x <= bPoint.x;
        boolean bBelow = y <= bPoint.y;
        int winding = 0;

        // Runs one past the last vertex and wraps with the modulus, so the edge from the last
        // point back to the first is counted.
        for (int j = 1; j < this.mPoints.length + 1; ++j) {
            PointF ePoint = this.mPoints[j % this.mPoints.length];
            boolean eLeft = x <= ePoint.x;
            boolean eBelow = y <= ePoint.y;

            // Ends on different sides of the point's y always have different y values, which keeps
            // the intersection division below from dividing by zero.
            if (bBelow != eBelow) {
                // 辺が点の高さをまたぐ
                if (bLeft == eLeft) {
                    if (bLeft) {
                        // Both ends lie at or right of the point, so the edge crosses the ray to
                        // the right, and the crossing direction sets the sign.
                        winding += bBelow ? -1 : 1;
                    }
                } else {
                    // 交点のx座標と点を比較
                    if (x <= bPoint.x + (ePoint.x - bPoint.x) * (y - bPoint.y) / (ePoint.y - bPoint.y)) {
                        winding += bBelow ? -1 : 1;
                    }
                }
            }

            bPoint = ePoint;
            bLeft = eLeft;
            bBelow = eBelow;
        }
        // Nonzero means inside. For the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only
        // the right edge counts, giving 1. For (15,5) no edge lies to its right, giving 0, which
        // means outside.
        return winding != 0;
    }
}
