/*
 * Moves a page by drag and animates it afterward. When a bitmap buffer is set, each GL frame is
 * drawn at a bias of half the view width times dragOffset. slideDirection is -1 when idle and 0 or
 * 1 during a slide. computeOffset turns touch movement into dragOffset, scrolling snaps it back to
 * zero with a cancel event, and flinging carries it to ±2, where step commits. resize drops any
 * motion without telling the listener.
 */
package app.pagecurl;

import android.view.GestureDetector;

import app.display.Logger2;

import javax.microedition.khronos.opengles.GL11;

import jp.telbevo.reader.commonmenu.viewer.ViewerGestureListener;
import render.BaseRenderer;

public final class SliderMode extends BaseRenderer {
    public final GestureDetector gestureDetector;
    public boolean pendingCommit = false;
    public float touchX;
    public int slideDirection = -1;
    public PageBitmapProvider bitmapBuffer;
    public int pageCount = 2;
    public boolean edgeHit = false;
    public boolean flinging = false;
    public GestureType dragMode;
    public boolean scrolling = false;
    public float startOffset = 0.0f;
    public float dragOffset = 0.0f;
    public boolean tracking;
    public int viewWidth = 0;
    public boolean frozen;
    public boolean flipping;
    public boolean bouncing;
    public int settleFrames;
    public long lastEventTime;
    public float currentOffset;
    public int orientation;

    public SliderMode(PageTurnListener listener) {
        super(listener);
        this.dragMode = GestureType.EBLNone;
        this.tracking = false;
        this.frozen = false;
        this.bouncing = false;
        this.settleFrames = 0;
        this.lastEventTime = 0L;
        this.flipping = false;
        final ViewerGestureListener gestureListener = new ViewerGestureListener(this, 1);
        this.gestureDetector = new GestureDetector(gestureListener);
    }

    /**
     * The commit test uses the value drawn this frame, before advancing. A direction-0 fling from
     * 1.5 draws 1.5, then 1.9, and reaches the clamped 2.0 on the third frame. That frame commits,
     * and the idle branch at the end zeroes dragOffset and clears pendingCommit in the same step.
     */
    @Override
    public final synchronized void step(final GL11 gl) {
        Logger2.trace();
        if (this.frozen) {
            Logger2.trace();
            Logger2.trace();
            return;
        }
        if (this.bitmapBuffer != null) {
            // Without a bitmap buffer, currentOffset keeps its previous value, and the fling
            // commit test below reads that stale value.
            this.currentOffset = this.dragOffset;
            final float xBias = this.viewWidth / 2.0f * this.currentOffset;
            if (this.slideDirection == 0) {
                ((PageTurnView) this.surface).drawFrame(xBias, true, this.edgeHit);
            }
            else {
                ((PageTurnView) this.surface).drawFrame(xBias, false, this.edgeHit);
            }
        }
        if (this.flinging) {
            if (this.slideDirection == 0) {
                // Exact float equality works because advanceAnimation clamps to exactly 2.0 and
                // -2.0.
                if (this.currentOffset == 2.0f) {
                    this.commitPageChange();
                }
            }
            else if (this.slideDirection == 1) {
                if (this.currentOffset == -2.0f) {
                    this.commitPageChange();
                }
            }
            else {
                // A fling with no valid direction is abandoned without any listener event.
                this.startOffset = 0.0f;
                this.slideDirection = -1;
                this.flinging = false;
            }
        }
        this.advanceAnimation();
        if (this.slideDirection == -1) {
            this.dragOffset = 0.0f;
            if (this.pendingCommit) {
                this.pendingCommit = false;
            }
        }
        Logger2.trace();
    }

    /**
     * Motion in progress is dropped with no cancel or commit event; dragOffset is zeroed by step's
     * idle branch afterward.
     */
    @Override
    public final void resize(final GL11 gl, final int width, final int height) {
        Logger2.trace();
        if (this.isAnimating()) {
            this.bouncing = false;
            this.scrolling = false;
            this.flinging = false;
            this.edgeHit = false;
            this.slideDirection = -1;
        }
        this.viewWidth = width;
        Logger2.trace();
    }

    @Override
    public final void onViewSizeChanged(final int width, final int height) {
        this.resize(null, width, height);
    }

    /**
     * scrolling wins over flinging. A direction-0 snap-back from 1.0 goes to 0.6, then 0.2, then
     * -0.2, and on that third call the cancel event fires and state resets. Every call requests a
     * render through the listener.
     */
    public final void advanceAnimation() {
        Logger2.trace();
        if (this.scrolling) {
            if (this.slideDirection == 0) {
                this.dragOffset += -0.4f;
                if (this.dragOffset <= 0.0f) {
                    ((PageTurnListener) this.listener).pageChange(PageMoveEvent.EBLPageMovedCancel);
                    this.dragOffset = 0.0f;
                    this.startOffset = 0.0f;
                    this.slideDirection = -1;
                    this.scrolling = false;
                    this.edgeHit = false;
                    this.settleFrames = 0;
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    ((PageTurnListener) this.listener).render();
                }
            }
            else if (this.slideDirection == 1) {
                this.dragOffset += 0.4f;
                if (this.dragOffset >= 0.0f) {
                    ((PageTurnListener) this.listener).pageChange(PageMoveEvent.EBLPageMovedCancel);
                    this.dragOffset = 0.0f;
                    this.startOffset = 0.0f;
                    this.slideDirection = -1;
                    this.scrolling = false;
                    this.edgeHit = false;
                    this.settleFrames = 0;
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    ((PageTurnListener) this.listener).render();
                }
            }
            else {
                // Scrolling without a direction resets silently, with no event and no render
                // request.
                this.dragOffset = 0.0f;
                this.startOffset = 0.0f;
                this.slideDirection = -1;
                this.scrolling = false;
                this.edgeHit = false;
            }
        }
        else if (this.flinging) {
            this.scrolling = false;
            if (this.slideDirection == 0) {
                // The fling clamps at ±2 but still requests a render; the commit itself happens in
                // step.
                this.dragOffset += 0.4f;
                if (this.dragOffset >= 2.0f) {
                    this.dragOffset = 2.0f;
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    ((PageTurnListener) this.listener).render();
                }
            }
            else {
                this.dragOffset += -0.4f;
                if (this.dragOffset <= -2.0f) {
                    this.dragOffset = -2.0f;
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    ((PageTurnListener) this.listener).render();
                }
            }
        }
        else {
            Logger2.trace();
        }
        Logger2.trace();
    }

    public final void onIdle() {
        Logger2.trace();
        Logger2.trace();
    }

    /**
     * Maps touch distance from startOffset (same units as touchX) to dragOffset in half-widths.
     * With viewWidth 1000, startOffset 100 and touchX 600 in direction 0, dx is 500, dragOffset
     * becomes 1.0 and 500 is returned. Movement against the slide pins dragOffset to 0 and returns
     * 0. Every direction but 0 uses the negative side, and the result is not clamped to ±2 here.
     */
    public final float computeOffset() {
        Logger2.trace();
        float touchDelta = 0.0f;
        if (this.slideDirection == 0) {
            final float dx = this.touchX - this.startOffset;
            if (dx < 0.0f) {
                this.dragOffset = 0.0f;
            }
            else {
                this.dragOffset = 2.0f / this.viewWidth * dx;
                touchDelta = dx;
            }
        }
        else {
            final float dx2 = this.touchX - this.startOffset;
            if (dx2 > 0.0f) {
                this.dragOffset = 0.0f;
            }
            else {
                this.dragOffset = 2.0f / this.viewWidth * dx2;
                touchDelta = dx2;
            }
        }
        Logger2.trace();
        return touchDelta;
    }

    public final boolean isAnimating() {
        return this.scrolling || this.flinging || this.edgeHit || this.slideDirection != -1;
    }

    /**
     * dragOffset is left at its end value; step's idle branch later zeroes it and clears
     * pendingCommit.
     */
    public final void commitPageChange() {
        Logger2.trace();
        ((PageTurnListener) this.listener).pageChange(PageMoveEvent.EBLPageMovedCommit);
        this.pendingCommit = true;
        this.slideDirection = -1;
        this.flinging = false;
        this.settleFrames = 0;
        this.edgeHit = false;
        Logger2.trace();
    }
}
