/*
 * Draws two rectangles of one colour just outside a page's right and bottom edges, SIZE pixels
 * deep.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The drop shadow drawn below and right of a page whose image covers (left, top)-(right, bottom).
 */
class Shadow {
    private static final int SIZE = 8;
    private final Paint mPaint = new Paint();

    Shadow() {
        mPaint.setColor(0x40000000);
    }

    void shadowDraw(Canvas canvas, int left, int top, int right, int bottom) {
        // A page at 0,0-100,200 gives strips 100,8-108,208 and 8,200-100,208, which meet without
        // overlapping.
        canvas.drawRect(right, top + SIZE, right + SIZE, bottom + SIZE, mPaint);
        canvas.drawRect(left + SIZE, bottom, right, bottom + SIZE, mPaint);
    }
}
