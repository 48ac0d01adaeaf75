/*
 * Drives a fixed-step page flip on each GL frame. While animating, offset moves 0.5 per step
 * toward zero from either side. Each frame is drawn through the surface with a bias of half the
 * view width times offset, and once offset sits at zero the flip is committed through the
 * listener. animState 0 or 1 picks the direction, and 2 stops any further commit; resize forces
 * state 2. step is synchronized, resize is not, though both write animState and animating.
 */
package app.pagecurl;

import app.display.Logger2;

import javax.microedition.khronos.opengles.GL11;

import render.BaseRenderer;

public final class FlipMode extends BaseRenderer {
    public PageBitmapProvider pageBuffer;
    public int dirtyFlag;
    public float offset;
    public boolean animating;
    public int animState;
    public int viewWidth;
    public int viewHeight;
    public boolean paused;
    public boolean pendingRedraw;

    public FlipMode(final PageTurnListener listener) {
        super(listener);
    }

    @Override
    public final synchronized void step(final GL11 gl) {
        Logger2.trace();
        if (this.paused) {
            Logger2.trace();
            Logger2.trace();
            return;
        }
        Logger2.trace();
        // With animState 0, offset starts negative and rises. From -1.0 it reads -0.5, and a
        // render is requested; on the next step it overshoots, is clamped to 0.0, and that same
        // step draws at zero and commits. Clamping makes the exact == 0.0f tests below dependable.
        if (this.animating) {
            if (this.animState == 0) {
                this.offset += 0.5f;
                if (this.offset < 0.0f) {
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    this.offset = 0.0f;
                }
            }
            else {
                this.offset += -0.5f;
                if (this.offset > 0.0f) {
                    ((PageTurnListener) this.listener).render();
                }
                else {
                    this.offset = 0.0f;
                }
            }
        }
        Logger2.trace();
        final float xBias = this.viewWidth / 2.0f * this.offset;
        if (this.animState == 0) {
            if (this.animating) {
                ((PageTurnView) this.surface).drawFrame(xBias, true, true);
            }
            else {
                ((PageTurnView) this.surface).drawFrame(0.0f, true, false);
            }
        }
        else if (this.animating) {
            ((PageTurnView) this.surface).drawFrame(xBias, false, true);
        }
        else {
            ((PageTurnView) this.surface).drawFrame(0.0f, false, false);
        }
        // The commit also fires when not animating, as long as animState is 0 or 1 and offset is
        // zero; moving animState to 2 makes it fire only once.
        if (this.animState == 0) {
            if (this.offset == 0.0f) {
                this.animState = 2;
                Logger2.trace();
                this.offset = 0.0f;
                ((PageTurnListener) this.listener).pageChange(PageMoveEvent.EBLPageMovedCommit);
                this.animating = false;
                Logger2.trace();
            }
        }
        else if (this.animState == 1 && this.offset == 0.0f) {
            this.animState = 2;
            Logger2.trace();
            this.offset = 0.0f;
            ((PageTurnListener) this.listener).pageChange(PageMoveEvent.EBLPageMovedCommit);
            this.animating = false;
            Logger2.trace();
        }
        Logger2.trace();
    }

    @Override
    public final void resize(final GL11 gl, final int width, final int height) {
        Logger2.trace();
        // State is reset when either width or height differs. Height is kept at least 1.
        if (this.viewWidth != width || this.viewHeight != height) {
            final int h = (height <= 0) ? 1 : height;
            this.animating = false;
            this.animState = 2;
            this.viewWidth = width;
            this.viewHeight = h;
            Logger2.trace();
        }
    }

    @Override
    public final void onViewSizeChanged(final int width, final int height) {
        this.resize(null, width, height);
    }
}
