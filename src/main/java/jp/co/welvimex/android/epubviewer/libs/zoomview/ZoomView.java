/*
 * Shows one bitmap, or two placed side by side, in an Android View that the user can pan and
 * pinch-zoom, with optional gradient shadows around the page. The shared state is a position, held
 * in bitmap units, and a scale; draw translates by the position and then scales. onTouchEvent
 * sends events to a ScaleGestureDetector, which changes scale and position during a pinch, and to
 * a GestureDetector. When the finger lifts, validatePosition caps the scale, clamps the position
 * and then animates there through smoothMove. setBitmap, the content-margin setters,
 * setContentMode and every layout pass reset the view to the minimum scale and the default
 * position.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * A bitmap point p appears on screen at (p + contentMargin + position) * scale + padding, because
 * draw translates by position + padding / scale and then scales. Moving the page toward the left
 * or top therefore makes position more negative. The "center position" values used below are the
 * negated bitmap point under the view centre.
 */
public class ZoomView extends View {
    /**
     * Horizontal and vertical alignment only matter when the scaled page is narrower or shorter
     * than the view plus the margin allowance; they are read by
     * getLeftTopPositionFromCenterPosition, validatePosition and getDefaultPosition.
     */
    private HorizontalAlign mHorizontalAlign;

    private VerticalAlign mVerticalAlign;

    /**
     * One shadow band: a rectangle with the gradient that fills it. Both are shifted by the outer
     * view's content margins when the object is built, so the shadows must be rebuilt whenever
     * those margins change.
     */
    public final class ShadowRectAndShader {
        private final int[] colors = { 0xFF333333, 0xFF999999, 0xFFCCCCCC,
                0xFFFFFFFF };

        /**
         * A null positions array makes the gradient space its colours evenly between the two
         * gradient points.
         */
        private final float[] positions = null;

        final RectF rect;

        final Shader shader;

        /**
         * The gradient runs from (x0, y0) at the bitmap edge outward to (x1, y1). aRect is offset
         * in place rather than copied. CLAMP repeats the end colours outside the gradient line.
         */
        public ShadowRectAndShader(RectF aRect, int gradationX0, int gradationY0,
                int gradationX1, int gradationY1) {
            this.rect = aRect;
            rect.offset(mContentLeftMargin, mContentTopMargin);
            gradationX0 += mContentLeftMargin;
            gradationX1 += mContentLeftMargin;
            gradationY0 += mContentTopMargin;
            gradationY1 += mContentTopMargin;
            this.shader = new LinearGradient(gradationX0, gradationY0, gradationX1,
                    gradationY1, this.colors, this.positions, Shader.TileMode.CLAMP);
        }

        /**
         * Radial variant for a corner: the centre is the bitmap corner and the radius equals the
         * shadow size, so the colours spread outward into the corner square.
         */
        public ShadowRectAndShader(RectF aRect, int gradationX0, int gradationY0,
                int aInnerRadius) {
            this.rect = aRect;
            rect.offset(mContentLeftMargin, mContentTopMargin);
            gradationX0 += mContentLeftMargin;
            gradationY0 += mContentTopMargin;
            this.shader = new RadialGradient(gradationX0, gradationY0, aInnerRadius,
                    this.colors, this.positions, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Translation of the view's top-left in bitmap units. resetPositionAndScale, zoomWithPoint and
     * setPosition replace this object, while the scroll, pinch and animation code change it in
     * place.
     */
    private PointF position = new PointF(0, 0);

    /**
     * Extra space in bitmap units around the bitmaps inside the zoomable area. It is counted in
     * getBitmapAreaWidth and getBitmapAreaHeight, and the bitmaps are drawn offset by the left and
     * top values.
     */
    private float mContentLeftMargin, mContentTopMargin, mContentRightMargin,
            mContentBottomMargin;

    /**
     * Fixed gaps in screen pixels on each side of the view. They are divided by scale in draw, so
     * they do not grow with zoom, and getContentWidth and getContentHeight subtract them twice.
     */
    private float mWidthPadding, mHeightPadding;

    /**
     * Screen pixels per bitmap unit; validatePosition keeps it within getMinimumScale and
     * mMaximumScale once a gesture ends.
     */
    private float scale = 1.0f;

    /**
     * While true, onTouchEvent still validates on ACTION_UP and aborts the scroller on
     * ACTION_DOWN, but it passes nothing to either gesture detector.
     */
    private boolean mLockingTouchEvent;

    private Bitmap mPrimaryBitmap, mSecondaryBitmap;

    /**
     * Vertical offsets that centre the shorter of the two bitmaps against the taller one;
     * setBitmap computes them and draw applies them.
     */
    private float mPrimaryBitmapTopOffset, mSecondaryBitmapTopOffset;

    /**
     * Set at the start of a pinch and cleared only on ACTION_UP, so onTouchEvent returns false for
     * the whole multi-touch sequence.
     */
    private boolean mScaling;

    private ShadowRectAndShader[] mShadows;

    private ContentMode contentMode;

    private final Paint paint = new Paint();

    private Matrix matrix = new Matrix();

    /**
     * When true, a pinch below the minimum scale continues at a damped rate instead of stopping;
     * validatePosition snaps the scale back afterwards.
     */
    private boolean mAllowOverShrink = true;

    private Handler handler;

    /**
     * Timer of the animation in progress. step compares its own timer with this field, so ticks
     * from a replaced animation do nothing.
     */
    private Timer moveTimer;

    /**
     * computeScroll follows this scroller while it runs; touch-down, touch-up outside the valid
     * range and smoothMove all abort it.
     */
    private Scroller mScroller;

    private boolean displayShadow;

    /**
     * Multiplies the fitted minimum scale, and is returned as the minimum scale when no bitmap is
     * set.
     */
    private float mDefaultScale;

    private float mShadowDecreasePercentage;// シャドウの減少度

    /**
     * Replaceable through setGestureDetector; onTouchEvent always uses whichever detector is
     * stored at that moment.
     */
    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Pan margins in screen pixels. They let the page edge move past the view edge (see getMaxX
     * and getMinX). mMaximumScale is the cap that validatePosition enforces.
     */
    private float mLeftMargin, mTopMargin, mRightMargin, mBottomMargin,
            mMaximumScale;

    /**
     * When true, all four margin getters return 0 while the scale is at or below the minimum, so
     * margins apply only when zoomed in.
     */
    private boolean mMarginEnabledOnlyWhenTheScaleIsZoomed;

    /**
     * Same as the two-argument form, using the current scale.
     */
    public PointF getLeftTopPositionFromCenterPosition(final PointF centerPosition) {
        return getLeftTopPositionFromCenterPosition(centerPosition, getScale());
    }

    /**
     * 画像左端を0とした場合のマイナス座標
     */
    public float getMaxX() {
        // Returns getMaxX at the current scale; for example a left margin of 40 px at scale 2
        // allows position.x up to 20.
        return getMaxX(getScale());
    }

    /**
     * 画像上端を0とした場合のマイナス座標
     */
    public float getMaxY() {
        return getMaxY(getScale());
    }

    /**
     * Single-bitmap form; it recycles any bitmaps held before, the same as the two-bitmap form.
     */
    public void setBitmap(Bitmap bi1) {
        setBitmap(bi1, null);
    }

    /**
     * Animates the pan at the current scale, so only the position changes.
     */
    public void smoothMove(final PointF aPoint) {
        this.smoothMove(aPoint, this.getScale());
    }

    /**
     * 画像縮小時の位置を返す
     */
    public PointF getLeftTopPositionFromCenterPosition(final PointF centerPosition,
            final float aScale) {
        // Adds half of the content box (minus the margins) at the target scale to the negated
        // centre point, which puts that bitmap point at the view centre. Example: content width
        // 1000, zero margins, aScale 2, center.x -300 gives aX = -300 + 250 = -50.
        float aX = centerPosition.x + this.getLeftMargin() / this.getScale()
                + (this.getContentWidth() - this.getLeftMargin() - this.getRightMargin())
                        / aScale / 2;
        float aY = centerPosition.y + this.getTopMargin() / this.getScale()
                + (this.getContentHeight() - this.getTopMargin()
                        - this.getBottomMargin()) / aScale / 2;

        // If the view at aScale is wider than the page plus the left allowance, the page cannot
        // fill it, and alignment decides x. Example: content 1000, scale 1, area 600, maxX 0 gives
        // 400 spare, so CENTER puts x at 200 and RIGHT at 400.
        if ((this.getContentWidth() / aScale - this.getBitmapAreaWidth()) > this
                .getMaxX(aScale)) {
            switch (this.mHorizontalAlign) {
                case LEFT:
                    aX = this.getMaxX(aScale);
                    break;
                case CENTER:
                    aX = (this.getContentWidth() / aScale - this.getBitmapAreaWidth())
                            / 2;
                    break;
                case RIGHT:
                    aX = this.getContentWidth() / aScale - this.getBitmapAreaWidth();
                    break;
            }
        }
        // Same rule vertically: when the page is shorter than the view, TOP pins it at maxY,
        // MIDDLE splits the spare height and BOTTOM puts the page's bottom edge at the view's
        // bottom.
        if ((this.getContentHeight() / aScale - this.getBitmapAreaHeight()) > this
                .getMaxY(aScale)) {
            switch (this.mVerticalAlign) {
                case TOP:
                    aY = this.getMaxY(aScale);
                    break;
                case MIDDLE:
                    aY = (this.getContentHeight() / aScale - this.getBitmapAreaHeight()) / 2;
                    break;
                case BOTTOM:
                    aY = this.getContentHeight() / aScale - this.getBitmapAreaHeight();
                    break;
            }
        }
        final PointF aPointF = new PointF(aX, aY);
        return aPointF;
    }

    /**
     * Largest allowed position.x: the page's left edge may sit leftMargin screen pixels in from
     * the view's left.
     */
    public float getMaxX(final float aScale) {
        return this.getLeftMargin() / aScale;
    }

    /**
     * Largest allowed position.y, from the top margin in the same way.
     */
    public float getMaxY(final float aScale) {
        return this.getTopMargin() / aScale;
    }

    /**
     * Any bitmaps held before are recycled by clearBitmaps before the new ones are stored; an
     * exception there is printed and ignored. A non-null bi2 requires a non-null bi1, because the
     * primary height is read. Example: primary 800 high and secondary 1000 high gives a primary
     * top offset of 100.
     */
    public void setBitmap(Bitmap bi1, Bitmap bi2) {
        LogUtil.v("ZoomView", "setBitmap:" + getHeight());
        try {
            clearBitmaps();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        this.mPrimaryBitmap = bi1;
        this.mSecondaryBitmap = bi2;
        this.mSecondaryBitmapTopOffset = 0;
        this.mPrimaryBitmapTopOffset = 0;
        if (bi2 != null) {
            final float aPrimaryBitmapHeight = this.mPrimaryBitmap.getHeight();
            final float aSecondaryBitmapHeight = this.mSecondaryBitmap.getHeight();
            if (aSecondaryBitmapHeight > aPrimaryBitmapHeight) {
                this.mPrimaryBitmapTopOffset = (aSecondaryBitmapHeight - aPrimaryBitmapHeight)
                        / 2;
            } else if (aPrimaryBitmapHeight > aSecondaryBitmapHeight) {
                this.mSecondaryBitmapTopOffset = (aPrimaryBitmapHeight - aSecondaryBitmapHeight)
                        / 2;
            }
        }

        // Shadow size and extent depend on the new bitmap sizes, so the shadows are rebuilt before
        // the reset applies the minimum scale and the default position.
        createShadows();

        resetPositionAndScale();
    }

    /**
     * Returns at once only when position and scale already match exactly. Otherwise it replaces
     * any running animation and interpolates linearly over 20 equal steps.
     */
    public void smoothMove(final PointF aPoint, final float aScale) {
        if (this.position.x == aPoint.x && this.position.y == aPoint.y
                && this.getScale() == aScale) {
            return;
        }
        if (this.moveTimer != null) {
            this.moveTimer.cancel();
        }
        this.mScroller.abortAnimation();// 念のため修了

        // Each tick covers one twentieth of the distance; for example, moving x from 0 to -200
        // adds -10 per tick.
        final float xSpeed = (aPoint.x - this.position.x) * 0.05f;
        final float ySpeed = (aPoint.y - this.position.y) * 0.05f;
        final float zSpeed = (aScale - this.getScale()) * 0.05f;

        LogUtil.v("ZoomViewer", String.format("SmoothPoint:%.4f, %.4f, %.4f",
                aPoint.x, this.position.x, xSpeed));
        final Timer aTimer = new Timer();
        this.moveTimer = aTimer;
        // Ticks fire on the Timer thread every 15 ms after a 15 ms delay, so a full move takes
        // about 300 ms. Each step is posted to the handler so position and scale change only on
        // the UI thread.
        this.moveTimer.schedule(new TimerTask() {
            // Fraction of the animation still to run; each tick takes 0.05 from it.
            float remain = 1f;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        step();
                    }
                });
            }

            private void step() {
                // The identity check drops ticks that were already posted by a timer that a newer
                // smoothMove has replaced, even though that timer was cancelled.
                if (moveTimer != aTimer || this.remain <= 0) {
                    return;
                }
                position.x += xSpeed;
                position.y += ySpeed;
                scale += zSpeed;
                this.remain -= 0.05f;
                LogUtil.v("ZoomViewer", String.format(
                        "SmoothTimer:%.4f, %.4f, %.4f, %.4f", aPoint.x, xSpeed,
                        position.x, this.remain));

                // The tick that brings remain to zero or below sets the exact target, so float
                // drift in the summed steps does not remain.
                if (this.remain <= 0) {
                    position.x = aPoint.x;
                    position.y = aPoint.y;
                    scale = aScale;
                    aTimer.cancel();
                }
                onDraw();
            }
        }, 15, 15);

    }

    /**
     * Validates with animation; it runs after a pinch ends and on touch-up.
     */
    private void validatePosition() {
        this.validatePosition(true);
    }

    /**
     * タッチ時のみに設定できる位置、拡大率に補正
     */
    public void validatePosition(final boolean aAnimation) {
        PointF aPoint = new PointF(this.position.x, this.position.y);
        final float oldScale = this.getScale();
        // Above the maximum, the current centre point is kept, the scale is capped and the
        // top-left position is recomputed for the new scale.
        if (this.getScale() > this.getMaximumScale()) {
            final PointF aCenter = new PointF();
            aCenter.x = aPoint.x - this.getContentWidth() / this.getScale() / 2;// 真ん中の位置
            aCenter.y = aPoint.y - this.getContentHeight() / this.getScale() / 2;
            this.scale = this.getMaximumScale();
            aPoint = this.getLeftTopPositionFromCenterPosition(aCenter);// 左上の位置を出す
        }

        // The bounds are read after any cap, so they match the capped scale, because the margin
        // getters and the divisions use this.scale.
        final float aMinX = this.getMinX();
        final float aMinY = this.getMinY();
        final float aMaxX = this.getMaxX();
        final float aMaxY = this.getMaxY();
        LogUtil.v("ZoomView", "validatePosition minX=" + aMinX + ", minY="
                + aMinY + ", maxX=" + aMaxX + ", maxY=" + aMaxY);
        if (aPoint.x < aMinX) {
            aPoint.x = aMinX;
        }
        if (aPoint.y < aMinY) {
            aPoint.y = aMinY;
        }
        if (aPoint.x > aMaxX) {
            aPoint.x = aMaxX;
        }
        if (aPoint.y > aMaxY) {
            aPoint.y = aMaxY;
        }

        // 倍率が小さすぎた場合はデフォルト位置に戻す
        if (oldScale < this.getMinimumScale()) {
            // The clamped point is discarded here: a page shrunk below the minimum returns to the
            // aligned default placement at the minimum scale.
            aPoint = this.getDefaultPosition();
            this.scale = this.getMinimumScale();// 拡大率を最小値に戻す
        }

        // ------------------------------------------
        // テキストの寄せ
        // ------------------------------------------
        if ((this.getContentWidth() / this.getScale() - this.getBitmapAreaWidth()) > aMaxX) {
            switch (this.mHorizontalAlign) {
                case LEFT:
                    aPoint.x = aMaxX;
                    break;
                case CENTER:
                    aPoint.x = (this.getContentWidth() / this.scale - this
                            .getBitmapAreaWidth()) / 2;
                    break;
                case RIGHT:
                    aPoint.x = this.getContentWidth() / this.scale
                            - this.getBitmapAreaWidth();
                    break;
            }
        }
        if ((this.getContentHeight() / this.scale - this.getBitmapAreaHeight()) > aMaxY) {
            switch (this.mVerticalAlign) {
                case TOP:
                    aPoint.y = aMaxY;
                    break;
                case MIDDLE:
                    aPoint.y = (this.getContentHeight() / this.scale - this
                            .getBitmapAreaHeight()) / 2;
                    break;
                case BOTTOM:
                    aPoint.y = this.getContentHeight() / this.scale
                            - this.getBitmapAreaHeight();
                    break;
            }
        }

        // The field goes back to the scale the gesture left, so that smoothMove interpolates from
        // there to the corrected scale instead of jumping.
        final float aScale = this.scale;
        this.scale = oldScale;

        if (aAnimation) {
            this.smoothMove(aPoint, aScale);
        } else {
            // moveTo ignores moves that stay within the same integer coordinates, so a scale-only
            // correction is stored without a redraw from moveTo.
            this.setScale(aScale);
            this.moveTo(aPoint.x, aPoint.y);
        }
    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the view, and
     * smoothMove ticks are posted there. The setters at the end run resetPositionAndScale, which
     * with no bitmap gives scale mDefaultScale and position (0, 0).
     */
    public ZoomView(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
        this.handler = new Handler();
        this.mScroller = new Scroller(this.getContext(), new LinearInterpolator());
        this.mDefaultScale = 1;
        this.gestureDetector = new GestureDetector(context,
                new SimpleZoomViewOnGestureListener(this));
        this.scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    private PointF targetPoint;

                    // The new scale is old × factor. Below the minimum it is either damped or
                    // pinned, depending on mAllowOverShrink. The position is then rebuilt from the
                    // current focus and the point captured at onScaleBegin. Example with zero
                    // margins and padding: at scale 1 with position 0, focus x 300 gives target
                    // -300; at scale 2, position = 150 - 300 = -150, and bitmap point 300 stays at
                    // screen x (300 - 150) × 2 = 300.
                    private void doScale(ScaleGestureDetector detector) {
                        final float oldScale = getScale();
                        float newScale = oldScale * detector.getScaleFactor();
                        if (newScale <= getMinimumScale()) {
                            if (mAllowOverShrink) {
                                newScale = getScale() * getTemperedScaleFactor(detector);
                            } else {
                                newScale = getMinimumScale();
                            }
                        }
                        setScale(newScale);
                        position.x = detector.getFocusX() / getScale() + this.targetPoint.x;
                        position.y = detector.getFocusY() / getScale() + this.targetPoint.y;
                        onDraw();
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        this.doScale(detector);
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                        this.targetPoint = getImagePositionFromDisplayPosition(new PointF(
                                scaleGestureDetector.getFocusX(), scaleGestureDetector
                                        .getFocusY()));
                        LogUtil.v("ZoomView", "onScaleBegin:" + this.targetPoint.x
                                + "," + this.targetPoint.y);
                        mScaling = true;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                        validatePosition();
                    }
                });
        setDisplayShadow(true);
        this.setShadowDecreasePercentage(0.85F);
        this.setMaximumScale(3.0f);
        this.setContentMode(ContentMode.ASPECT_FIT);
        this.setHorizontalAlign(HorizontalAlign.CENTER);
        this.setVerticalAlign(VerticalAlign.MIDDLE);
    }

    /**
     * The shadow size in bitmap units is the average padding divided by the minimum scale, so at
     * the minimum scale it spans about that many screen pixels. Example: paddings 20 and 30 with
     * minimum scale 0.5 give (50 / 2) / 0.5 = 50. The covered width is the sum of both bitmaps and
     * the height is the taller one.
     */
    private void createShadows() {
        if (this.mPrimaryBitmap != null) {
            final int aShadowOffsetSize = (int) ((this.mWidthPadding + this.mHeightPadding) / 2 / this
                    .getMinimumScale());

            int aBitmapWidth = this.mPrimaryBitmap.getWidth();
            int aBitmapHeight = this.mPrimaryBitmap.getHeight();
            if (this.mSecondaryBitmap != null) {
                aBitmapWidth += this.mSecondaryBitmap.getWidth();
                aBitmapHeight = Math.max(aBitmapHeight, this.mSecondaryBitmap.getHeight());
                LogUtil.v("ZoomView", "createShadows with secondary bitmap. w="
                        + aBitmapWidth);
            }

            // Shadows are built only when the size and both dimensions are positive, as four edge
            // bands followed by four corner squares. The rectangles are in bitmap coordinates, so
            // they border the bitmaps and not the content margins.
            if (aShadowOffsetSize > 0 && aBitmapWidth > 0 && aBitmapHeight > 0) {
                this.mShadows = new ShadowRectAndShader[] {
                        // right
                        new ShadowRectAndShader(new RectF(aBitmapWidth, 0,
                                aBitmapWidth + aShadowOffsetSize, aBitmapHeight),
                                aBitmapWidth, 0, aBitmapWidth + aShadowOffsetSize, 0),
                        new ShadowRectAndShader(new RectF(0, aBitmapHeight,
                                aBitmapWidth, aBitmapHeight + aShadowOffsetSize), 0,
                                aBitmapHeight, 0, aBitmapHeight + aShadowOffsetSize),
                        new ShadowRectAndShader(new RectF(-aShadowOffsetSize, 0, 0,
                                aBitmapHeight), 0, 0, -aShadowOffsetSize, 0),
                        new ShadowRectAndShader(new RectF(0, -aShadowOffsetSize,
                                aBitmapWidth, 0), 0, 0, 0, -aShadowOffsetSize),
                        // ------------------------------------------
                        // 斜め
                        // ------------------------------------------
                        new ShadowRectAndShader(new RectF(aBitmapWidth, aBitmapHeight,
                                aBitmapWidth + aShadowOffsetSize, aBitmapHeight
                                        + aShadowOffsetSize), aBitmapWidth, aBitmapHeight,
                                aShadowOffsetSize),
                        new ShadowRectAndShader(new RectF(-aShadowOffsetSize,
                                -aShadowOffsetSize, 0, 0), 0, 0, aShadowOffsetSize),
                        new ShadowRectAndShader(new RectF(-aShadowOffsetSize,
                                aBitmapHeight, 0, aBitmapHeight + aShadowOffsetSize), 0,
                                aBitmapHeight, aShadowOffsetSize),
                        new ShadowRectAndShader(new RectF(aBitmapWidth,
                                -aShadowOffsetSize, aBitmapWidth + aShadowOffsetSize, 0),
                                aBitmapWidth, 0, aShadowOffsetSize) };
            }
        }
    }

    /**
     * Keeps only one third of the span change. Example: previous span 300 and current span 240
     * give a difference of -60; the tempered difference is -40, and the factor is (240 + 40) / 300
     * ≈ 0.93 instead of 0.8.
     */
    private static float getTemperedScaleFactor(ScaleGestureDetector detector) {
        float spanDiff = detector.getCurrentSpan() - detector.getPreviousSpan();
        float temperedDiff = spanDiff * 2 / 3;
        return (detector.getCurrentSpan() - temperedDiff) / detector.getPreviousSpan();
    }

    @Override
    public boolean canScrollHorizontally(int dx) {
        if (this.mPrimaryBitmap == null) {
            return false;
        }
        invalidate();
        if (this.getScale() > this.getMinimumScale()) {
            LogUtil.v("ZoomView", "canScrollHorizontally true scale="
                    + getScale() + ", minScale=" + this.getMinimumScale());
            return true;
        }

        // At the minimum scale it tests whether position.x + dx stays inside [getMinX, getMaxX]. A
        // value below the minimum is first raised by widthPadding / scale, for example 20 px at
        // scale 0.5 adds 40, which gives that much tolerance on the low side.
        float a = this.position.x + dx;
        if (a < this.getMinX()) {
            a += this.getWidthPadding() / this.getScale();
        }
        final boolean res = this.isXPositionIsValid(a);

        LogUtil.v("ZoomView", "canScrollHorizontally dx=" + dx + ", a=" + a
                + ", res=" + res);
        return res;
    }

    @Override
    public boolean canScrollVertically(int dy) {
        if (this.mPrimaryBitmap == null) {
            return false;
        }
        invalidate();
        if (this.getScale() > this.getMinimumScale()) {
            LogUtil.v("ZoomView", "canScrollVertically true scale="
                    + getScale() + ", minScale=" + this.getMinimumScale());
            return true;
        }

        // Vertical counterpart: the low-side tolerance is heightPadding / scale.
        float a = this.position.y + dy;
        if (a < this.getMinY()) {
            a += this.getHeightPadding() / this.getScale();
        }
        final boolean res = this.isYPositionIsValid(a);

        LogUtil.v("ZoomView", "canScrollVertically dy=" + dy + ", a=" + a
                + ", res=" + res);
        return res;
    }

    /**
     * Recycles both bitmaps unless already recycled and drops the references. After this, draw
     * paints only the background and onTouchEvent ignores input until setBitmap runs.
     */
    public void clearBitmaps() {
        LogUtil.d("View", "ZoomView finarize");
        if (this.mPrimaryBitmap != null) {
            // recycle the bitmap
            if (!this.mPrimaryBitmap.isRecycled()) {
                this.mPrimaryBitmap.recycle();
            }
            this.mPrimaryBitmap = null;
        }
        if (this.mSecondaryBitmap != null) {
            // recycle the bitmap
            if (!this.mSecondaryBitmap.isRecycled()) {
                this.mSecondaryBitmap.recycle();
            }
            this.mSecondaryBitmap = null;
        }
    }

    @Override
    public void computeScroll() {
        if (this.mScroller.computeScrollOffset()) {
            LogUtil.v("ZoomView", "computeScroll");
            moveTo(this.mScroller.getCurrX(), this.mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims every event stream, so the view keeps receiving the rest of a
        // gesture even when onTouchEvent returns false.
        super.dispatchTouchEvent(ev);

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xffffffff);
        if (this.mPrimaryBitmap != null) {
            final float aTransX = this.position.x
                    + this.getWidthPadding() / this.getScale();
            final float aTransY = this.position.y
                    + this.getHeightPadding() / this.getScale();
            this.matrix.setTranslate(aTransX, aTransY);
            this.matrix.postScale(this.getScale(), this.getScale());

            this.paint.setFilterBitmap(true);

            // The canvas matrix is read, combined with the view's transform and written back, so
            // any transform already on the canvas stays beneath the zoom.
            final Matrix aMatrix = canvas.getMatrix();
            aMatrix.preConcat(this.matrix);
            canvas.setMatrix(aMatrix);

            // Bitmaps sit at the content margins in bitmap units, and the secondary bitmap starts
            // right after the primary's width.
            canvas.drawBitmap(this.mPrimaryBitmap, this.mContentLeftMargin,
                    this.mContentTopMargin + this.mPrimaryBitmapTopOffset, this.paint);// オフセットつき
            if (this.mSecondaryBitmap != null) {
                canvas.drawBitmap(this.mSecondaryBitmap,
                        this.mContentLeftMargin + this.mPrimaryBitmap.getWidth(),
                        this.mContentTopMargin + this.mSecondaryBitmapTopOffset,
                        this.paint);// オフセットつき
            }

            if (this.displayShadow && this.mShadows != null) {
                // The shadows are painted after the bitmaps, each with a fresh Paint that carries
                // only its shader.
                for (final ShadowRectAndShader shadow : this.mShadows) {
                    final Paint p = new Paint();
                    p.setShader(shadow.shader);
                    canvas.drawRect(shadow.rect, p);
                }
            }
        }
    }

    /**
     * 拡大縮小できるエリアの大きさ
     */
    public float getBitmapAreaHeight() {
        // Needs a primary bitmap. Example: heights 800 and 1000 with top and bottom content
        // margins of 10 give 1020.
        float bit = this.mPrimaryBitmap.getHeight();
        if (this.mSecondaryBitmap != null) {
            bit = Math.max(bit, this.mSecondaryBitmap.getHeight());
        }
        return bit + this.mContentTopMargin + this.mContentBottomMargin;
    }

    public float getBitmapAreaWidth() {
        // The widths are added because the bitmaps sit side by side; example: 600 + 600 with
        // margins 0 gives 1200.
        float bit = this.mPrimaryBitmap.getWidth();
        if (this.mSecondaryBitmap != null) {
            bit += this.mSecondaryBitmap.getWidth();
        }
        return bit + this.mContentLeftMargin + this.mContentRightMargin;
    }

    public float getBottomMargin() {
        // Like the other margin getters, this one depends on the current scale, so the bounds
        // shift as the scale crosses the minimum.
        if (this.mMarginEnabledOnlyWhenTheScaleIsZoomed
                && this.getScale() <= this.getMinimumScale()) {
            return 0f;
        }
        return this.mBottomMargin;
    }

    public PointF getCenterPosition() {
        // The negated bitmap point at the view centre. Example: position -100, content width 1000
        // and scale 2 give -100 - 250 = -350.
        return new PointF(
                this.position.x - this.getContentWidth() / this.getScale() / 2,
                this.position.y - this.getContentHeight() / this.getScale() / 2);
    }

    public float getContentBottomMargin() {
        return this.mContentBottomMargin;
    }

    public float getContentHeight() {
        // Includes the height padding on both sides; it is 0 or less before layout.
        return this.getHeight() - this.getHeightPadding() * 2;
    }

    public float getContentLeftMargin() {
        return this.mContentLeftMargin;
    }

    public ContentMode getContentMode() {
        return this.contentMode;
    }

    public float getContentRightMargin() {
        return this.mContentRightMargin;
    }

    public float getContentTopMargin() {
        return this.mContentTopMargin;
    }

    public float getContentWidth() {
        return this.getWidth() - this.getWidthPadding() * 2;
    }

    /**
     * Placement at the minimum scale. LEFT and TOP leave 0. Otherwise both branches yield content
     * / minimumScale - area, which puts the page's far edge at the view's far edge, and CENTER or
     * MIDDLE halves it. Example: content 1000, minimum scale 0.5 and area 1800 give 200, or 100
     * when centred.
     */
    public PointF getDefaultPosition() {
        final PointF defaultPosition = new PointF(0, 0);

        if (this.mPrimaryBitmap != null) {
            LogUtil.v("ZoomView",
                    "DefaultPosition... cw=" + this.getContentWidth() + ", ch="
                            + this.getContentHeight() + ", sc="
                            + this.getMinimumScale());
            // Before layout the content height is below 1, so the zero position is returned rather
            // than one computed from a zero-sized view.
            if (this.getContentHeight() < 1) {
                return defaultPosition;
            }
            // x
            if (this.mHorizontalAlign != HorizontalAlign.LEFT) {
                if (this.getContentWidth() / this.getMinimumScale() > this
                        .getBitmapAreaWidth()) {
                    defaultPosition.x = this.getContentWidth() / this.getMinimumScale()
                            - this.getBitmapAreaWidth();
                } else {
                    defaultPosition.x = -(this.getBitmapAreaWidth() - this
                            .getContentWidth() / this.getMinimumScale());
                }
                if (this.mHorizontalAlign == HorizontalAlign.CENTER) {
                    defaultPosition.x /= 2;
                }
            }
            // y
            if (this.mVerticalAlign != VerticalAlign.TOP) {
                if (this.getContentHeight() / this.getMinimumScale() > this
                        .getBitmapAreaHeight()) {
                    defaultPosition.y = this.getContentHeight() / this.getMinimumScale()
                            - this.getBitmapAreaHeight();
                } else {
                    defaultPosition.y = -(this.getBitmapAreaHeight() - this
                            .getContentHeight() / this.getMinimumScale());
                }
                if (this.mVerticalAlign == VerticalAlign.MIDDLE) {
                    defaultPosition.y /= 2;
                }
            }

            LogUtil.v("ZoomView", "DefaultPosition:" + defaultPosition.x + ", "
                    + defaultPosition.y + ", " + this.getWidth() + ", "
                    + this.getHeight());
        }
        return defaultPosition;
    }

    /**
     * Read by getMinimumScale on every call, so a new value only takes effect on the next reset or
     * validation.
     */
    public float getDefaultScale() {
        return this.mDefaultScale;
    }

    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }

    public float getHeightPadding() {
        return this.mHeightPadding;
    }

    public HorizontalAlign getHorizontalAlign() {
        return this.mHorizontalAlign;
    }

    public PointF getImagePositionFromDisplayPosition(final PointF pos) {
        // Maps a view pixel to the negated bitmap point beneath it, the same form that
        // getCenterPosition returns. The margin term is scaled by minimumScale / scale.
        float x = this.position.x - this.getLeftMargin()
                / (this.getScale() / this.getMinimumScale()) - pos.x / this.getScale();
        float y = this.position.y - this.getTopMargin()
                / (this.getScale() / this.getMinimumScale()) - pos.y / this.getScale();

        return new PointF(x, y);
    }

    public float getLeftMargin() {
        if (this.mMarginEnabledOnlyWhenTheScaleIsZoomed
                && this.getScale() <= this.getMinimumScale()) {
            return 0f;
        }
        return this.mLeftMargin;
    }

    public float getMaximumScale() {
        return this.mMaximumScale;
    }

    public float getMinX() {
        // Smallest allowed position.x: it places the area's right edge at (width - rightMargin)
        // pixels. Example: area 1200, width 1000, right margin 0 and scale 1 give -200.
        return -(this.getBitmapAreaWidth() - (this.getWidth() - this.getRightMargin())
                / this.getScale());
    }

    public float getMinY() {
        // Smallest allowed position.y: it places the area's bottom edge at (height - bottomMargin)
        // pixels, by the same rule as getMinX.
        return -(this.getBitmapAreaHeight() - (this.getHeight() - this.getBottomMargin())
                / this.getScale());
    }

    /**
     * 画面に収まる範囲を計算
     */
    public float getMinimumScale() {
        // The scale at which the content area fits the content box under the content mode: FILL
        // takes the larger ratio and FIT the smaller. Example: box 1000×1600 and area 800×1000
        // give ratios 1.25 and 1.6, so FIT gives 1.25 and FILL 1.6. A result of zero or less, as
        // before layout, becomes 1, and the result is then multiplied by mDefaultScale.
        if (this.mPrimaryBitmap == null) {
            LogUtil.v("ZoomView", "BitmapIsNull");
            return this.mDefaultScale;
        }

        float minimumScale;
        switch (this.contentMode) {
            case ASPECT_FILL:
                minimumScale = Math.max(this.getContentWidth() / this.getBitmapAreaWidth(),
                        this.getContentHeight() / this.getBitmapAreaHeight());
                break;
            case ASPECT_FIT:
                minimumScale = Math.min(this.getContentWidth() / this.getBitmapAreaWidth(),
                        this.getContentHeight() / this.getBitmapAreaHeight());
                break;
            case WIDTH_FIT:
                minimumScale = this.getContentWidth() / this.getBitmapAreaWidth();
                break;
            case HEIGHT_FIT:
                minimumScale = this.getContentHeight() / this.getBitmapAreaHeight();
                break;
            case NONE:
                minimumScale = 1;
                break;
            default:
                minimumScale = 0;
                break;
        }

        if (minimumScale <= 0) {
            minimumScale = 1;
        }

        return minimumScale * this.mDefaultScale;
    }

    public PointF getPosition() {
        // Returns the live object, so changes made by the caller move the drawing on the next
        // frame.
        return this.position;
    }

    public float getRightMargin() {
        if (this.mMarginEnabledOnlyWhenTheScaleIsZoomed
                && this.getScale() <= this.getMinimumScale()) {
            return 0f;
        }
        return this.mRightMargin;
    }

    public float getScale() {
        return this.scale;
    }

    public Scroller getScroller() {
        return this.mScroller;
    }

    public float getShadowDecreasePercentage() {
        return this.mShadowDecreasePercentage;
    }

    public float getTopMargin() {
        if (this.mMarginEnabledOnlyWhenTheScaleIsZoomed
                && this.getScale() <= this.getMinimumScale()) {
            return 0f;
        }
        return this.mTopMargin;
    }

    public VerticalAlign getVerticalAlign() {
        return this.mVerticalAlign;
    }

    public float getWidthPadding() {
        return this.mWidthPadding;
    }

    public boolean isDisplayShadow() {
        return this.displayShadow;
    }

    public boolean isMarginEnabledOnlyWhenTheScaleIsZoomed() {
        return this.mMarginEnabledOnlyWhenTheScaleIsZoomed;
    }

    public boolean isPositionIsValid(final PointF point) {
        return this.isXPositionIsValid(point.x) && this.isYPositionIsValid(point.y);
    }

    public boolean isScaleIsValid(final float scale) {
        // Inclusive on both ends, so exactly the minimum or the maximum counts as valid.
        return (scale >= this.getMinimumScale() && scale <= this.getMaximumScale());
    }

    public boolean isWidthFit() {
        // Tells which side limits the fit: for FIT, width when its ratio is smaller; for FILL the
        // answer is inverted, giving the side that gets cropped. With the 1.25 and 1.6 example,
        // FIT gives true and FILL false.
        if (this.contentMode == ContentMode.WIDTH_FIT) {
            return true;
        }
        if (this.contentMode == ContentMode.HEIGHT_FIT) {
            return false;
        }
        boolean widthFit = (this.getContentWidth() / this.getBitmapAreaWidth()) < (this
                .getContentHeight() / this.getBitmapAreaHeight());
        if (this.contentMode == ContentMode.ASPECT_FILL) {
            widthFit = !widthFit;// カットされる方を返す
        }

        return widthFit;
    }

    public boolean isXPositionIsValid(final float x) {
        // Bounds use the current scale; the log line reads the primary bitmap, so this needs one
        // set.
        final float minX = this.getMinX();
        final float maxX = this.getMaxX();
        LogUtil.v("ZoomView", "isXPositionIsValid x=" + x + ", min=" + minX
                + ", max=" + maxX + ", bw=" + this.mPrimaryBitmap.getWidth() + ", w="
                + this.getWidth() + " rmargin=" + this.getRightMargin() + ", scale="
                + this.getScale());
        if (x < minX) {
            return false;
        }
        if (x > maxX) {
            return false;
        }
        return true;
    }

    public boolean isYPositionIsValid(final float y) {
        final float minY = this.getMinY();
        final float maxY = this.getMaxY();
        if (y < minY) {
            return false;
        }
        if (y > maxY) {
            return false;
        }
        return true;
    }

    public boolean isZoomed() {
        // Zoomed means strictly above the minimum, so a page pinched below the minimum does not
        // count as zoomed.
        return this.getScale() > this.getMinimumScale();
    }

    public void lockTouchEvent(boolean mLockTouchEvent) {
        // タッチイベントの固定解除の時にキャンセルイベントを起こす
        if (this.mLockingTouchEvent && !mLockTouchEvent) {
            this.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f,
                    0f, 0));
        }
        this.mLockingTouchEvent = mLockTouchEvent;
    }

    /**
     * @return 実際に移動できたかどうか
     */
    public boolean moveTo(float aX, float aY) {
        // Compares integer-truncated bitmap coordinates, so a step from 10.2 to 10.9 returns false
        // and leaves the position unchanged.
        if ((int) aX == (int) this.position.x && (int) aY == (int) this.position.y) {
            return false;
        }
        LogUtil.v("ZoomView", "moveTo " + aX + ", " + aY);
        this.position.x = aX;
        this.position.y = aY;
        this.onDraw();
        return true;
    }

    public void onDraw() {
        // A separate no-argument method, not View.onDraw(Canvas); it only schedules a redraw, and
        // the painting happens in draw.
        LogUtil.v("ZoomView", "onDraw");
        invalidate();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.v("ZoomView", "onLayoutReset:" + this.getHeight());

        super.onLayout(changed, left, top, right, bottom);
        this.resetPositionAndScale();
        this.invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.v("ZoomView", "onTouch" + event.toString());

        if (this.mPrimaryBitmap == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerId(0) == 0) {
            this.mScaling = false;
            if (!this.isXPositionIsValid(this.position.x)
                    || !this.isYPositionIsValid(this.position.y)
                    || !this.isScaleIsValid(this.scale)) {
                this.mScroller.abortAnimation();// 念のため中止
            }
            this.validatePosition();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.mScroller.abortAnimation();// 念のため中止
        }
        if (this.mLockingTouchEvent) {
            return false;
        }
        try {
            this.scaleGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            LogUtil.e("ZoomView", e.toString());
        }
        final boolean isScaleInProgress = this.scaleGestureDetector.isInProgress();
        final boolean isScaling = this.mScaling;

        /**
         * ポインターが二つ以上はシングルタッチ時のみ動かせるようにする その他はジェスチャーイベントに流す
         */
        final int pointerId = event.getPointerId(0);// pointerId0
        // The GestureDetector sees only events whose first pointer has id 0. When that finger has
        // lifted while another stays down, res2 is set to true without consulting it.
        final boolean res2 = pointerId == 0 ? this.gestureDetector.onTouchEvent(event)
                : true;

        // Returns true only when no pinch is under way or recorded and the GestureDetector took
        // the event.
        final boolean completeResult = !isScaleInProgress && !isScaling && res2;
        return completeResult;

    }

    public void resetPositionAndScale() {
        // A new PointF replaces position, so references obtained earlier from getPosition stop
        // affecting the view.
        this.scale = this.getMinimumScale();
        this.position = this.getDefaultPosition();
        this.onDraw();
    }

    public void setBottomMargin(float mBottomMargin) {
        // The margin setters do not reset or redraw; the new value applies to the next bound or
        // position calculation.
        this.mBottomMargin = mBottomMargin;
    }

    public void setContentBottomMargin(float mContentBottomMargin) {
        // Shadows are rebuilt because each ShadowRectAndShader fixes the content margins when it
        // is built, and the area size changes the minimum scale and default position.
        this.mContentBottomMargin = mContentBottomMargin;
        this.createShadows();
        this.resetPositionAndScale();
    }

    public void setContentLeftMargin(float mContentLeftMargin) {
        this.mContentLeftMargin = mContentLeftMargin;
        this.createShadows();
        this.resetPositionAndScale();
    }

    public void setContentMode(ContentMode contentMode) {
        // Changing the mode changes the minimum scale, so the view resets to the new fit at once.
        this.contentMode = contentMode;
        this.resetPositionAndScale();
    }

    public void setContentRightMargin(float mContentRightMargin) {
        this.mContentRightMargin = mContentRightMargin;
        this.createShadows();
        this.resetPositionAndScale();
    }

    public void setContentTopMargin(float mContentTopMargin) {
        this.mContentTopMargin = mContentTopMargin;
        this.createShadows();
        this.resetPositionAndScale();
    }

    public void setDefaultScale(float mDefaultScale) {
        this.mDefaultScale = mDefaultScale;
    }

    public void setDisplayShadow(boolean displayShadow) {
        this.displayShadow = displayShadow;
    }

    /**
     * デフォルトのGestureDetectorOnGestureListenerを変更する場合に設定する
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setHeightPadding(float mHeightPadding) {
        // The shadow size depends on padding, so the shadows are rebuilt, but scale and position
        // are kept.
        this.mHeightPadding = mHeightPadding;
        this.createShadows();
    }

    public void setHorizontalAlign(HorizontalAlign mHorizontalAlign) {
        // No redraw here; the alignment applies at the next validation, reset or zoomWithPoint.
        this.mHorizontalAlign = mHorizontalAlign;
    }

    public void setLeftMargin(float mLeftMargin) {
        this.mLeftMargin = mLeftMargin;
    }

    public void setMarginEnabledOnlyWhenTheScaleIsZoomed(
            boolean mMarginEnabledOnlyWhenTheScaleIsZoomed) {
        this.mMarginEnabledOnlyWhenTheScaleIsZoomed = mMarginEnabledOnlyWhenTheScaleIsZoomed;
    }

    public void setMaximumScale(float mMaximumScale) {
        this.mMaximumScale = mMaximumScale;
    }

    public void setPosition(PointF defaultPosition) {
        // Stores the caller's object itself, with no clamping and no redraw.
        this.position = defaultPosition;
    }

    public void setRightMargin(float mRightMargin) {
        this.mRightMargin = mRightMargin;
    }

    public void setScale(final float scale) {
        // No bounds check and no redraw; callers follow with a move or validatePosition.
        this.scale = scale;
    }

    public void setShadowDecreasePercentage(float mShadowDecreasePercentage) {
        this.mShadowDecreasePercentage = mShadowDecreasePercentage;
    }

    public void setTopMargin(float mTopMargin) {
        this.mTopMargin = mTopMargin;
    }

    public void setVerticalAlign(VerticalAlign mVerticalAlign) {
        this.mVerticalAlign = mVerticalAlign;
    }

    public void setWidthPadding(float mWidthPadding) {
        this.mWidthPadding = mWidthPadding;

        this.createShadows();
    }

    public boolean zoomWithPoint(PointF point, float scale) {
        // Takes the negated bitmap point under the tap at the old scale, sets the new scale, and
        // centres that point in the view, without clamping or animation. Example: scale 1,
        // position 0, content width 1000, tap x 200 and new scale 2 give x = -200 + 250 = 50, and
        // (200 + 50) × 2 = 500 is the view centre. The result is always false.
        point = this.getImagePositionFromDisplayPosition(point);// 表示上の座標を実際の画像の座標に変換
        this.setScale(scale);// 倍率設定
        this.position = this.getLeftTopPositionFromCenterPosition(point);// 左上の位置を出す
        LogUtil.v("ZoomViewer", "TAP:" + this.position.x + ","
                + this.position.y);
        this.onDraw();
        return false;
    }
}
