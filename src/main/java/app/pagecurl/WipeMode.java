/*
 * Drives a page turn drawn as a curled sheet with fixed-function OpenGL ES 1.1 calls. Touch
 * positions are mapped by screenToWorld into a world space whose y runs from -1 to +1 and x from
 * -aspect to +aspect. beginFlip picks a drag direction that the listener must accept, and
 * commitFlip rotates three PageCurl objects through the back, front and spare roles. moveCurl
 * bounds the curl position and radius, and buildCurlMesh wraps spareSheet around a cylinder.
 * onDrawFrame advances the timed or settle animation, swaps sheet roles once it ends and draws
 * pageSheets in list order. updateLayout must run with a non-zero viewRect first, because
 * commitFlip does nothing while pageXPx or pageYPx is still -1.
 */
package app.pagecurl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLU;
import android.view.GestureDetector;

import app.display.Logger2;

import java.nio.Buffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;

import jp.telbevo.reader.commonmenu.viewer.ViewerGestureListener;

import render.BaseRenderer;

import tasks.TaskRunnable;

import util.ObjectList;

/**
 * WipeMode — page-curl rendering with OpenGL ES 1.1.
 *
 * Coordinate conventions:
 *   - Screen touch: (0,0) at top-left of view.
 *   - World coordinates: origin at center, x in [-aspect, +aspect], y in [-1, +1].
 *   - pageRect = the current page quad in world coords.
 *   - backRect = rect for the other page in world coords.
 */
public final class WipeMode extends BaseRenderer {

    /**
     * Scales the base curl radius, which is a third of the page width. A page 1.2 world units wide
     * gives 1.2 / 3 * 0.4 = 0.16.
     */
    private static final float CURL_RADIUS_FRACTION = 0.4f;

    /**
     * Read when the timed animation ends: 2 moves spareSheet into the back role, 1 moves it into
     * the front role.
     */
    public int curlDirection;
    public PageBitmapProvider pageSource;
    /**
     * A value of 2 mirrors x in screenToWorld and swaps the Up/Down events in two-page beginFlip;
     * in two-page mode it also picks which page index is loaded.
     */
    public int spineSide;
    public PageEffect spinMode;
    public GestureType pageState;
    public int viewWidth;              // pixel width passed to onSurfaceChanged
    public int viewHeight;             // pixel height passed to onSurfaceChanged
    public long animStartTime;
    /**
     * A value of 1 lays one page over the margin-reduced view, with backRect shifted one page
     * width left; 2 splits that area into a left half (backRect) and a right half (pageRect).
     */
    public int bookMode = 1;
    /**
     * 0 means no drag; beginFlip sets 1 or 2. updateLayout cancels the flip and resets this to 0
     * if it is non-zero.
     */
    public int dragState = 0;
    public RectF viewRect = new RectF();   // world-space viewport (x = -aspect..+aspect, y = -1..+1)
    public RectF pageMargins = new RectF();
    public boolean animating = false;
    public PointF animStart = new PointF();       // animation start position
    public PointF animTarget = new PointF();      // animation end position
    /**
     * Length of the timed ease in milliseconds, measured from animStartTime.
     */
    public final long DURATION = 300L;
    public PointF pressPoint = new PointF();      // world-space press position
    public PointF dragPoint = new PointF();       // world-space drag position
    public PointF animPoint = new PointF();       // current settle pose
    public PointF interpPoint = new PointF();     // interpolation scratch
    public PointF touchPoint = new PointF();      // clamped curl position
    public PointF curlVector = new PointF();      // fold direction vector
    /**
     * Page size in pixels, -1 until updateLayout computes it. commitFlip returns early while
     * either value is not positive.
     */
    public int pageXPx = -1;
    public int pageYPx = -1;
    public boolean dirty = false;
    /**
     * Pending flip written by beginFlip (1 or 2). commitFlip consumes it and resets it to 0.
     */
    public int flipDirection = 0;
    public float curlAmount = 0f;
    /**
     * While true, onDrawFrame advances the pose with animateSettle instead of the time-based ease.
     */
    public boolean settling = false;
    /**
     * Switches animateSettle from its ten-frame lift to linear tenth-steps toward animTarget.
     */
    public boolean arrived = false;
    /**
     * Set by setupGl; until then onDrawFrame runs the GL setup and projection itself.
     */
    public boolean glInitialized = false;
    public boolean pendingEdge = false;
    /**
     * Cleared at the start of every onDrawFrame, then holds the task thread started after drawing.
     */
    public Thread renderThread = null;
    public boolean destroyed = false;
    /**
     * Frame counter for the ten-frame phase of animateSettle, which increments it on each call in
     * that phase.
     */
    public int animFrame = 0;
    public long lastFrameTime = 0L;
    public PointF lastTouch = new PointF();
    public boolean pendingRedraw = false;
    /**
     * Draw list; sheets are drawn in list order, so a sheet added later is painted over earlier
     * ones.
     */
    public Vector pageSheets;
    public RectF backRect;
    public RectF pageRect;
    /**
     * Role holders: frontSheet is laid on backRect, backSheet on pageRect, and spareSheet is the
     * sheet buildCurlMesh curls. Their objects are swapped between roles.
     */
    public PageCurl frontSheet;
    public PageCurl backSheet;
    public PageCurl spareSheet;
    public GestureDetector gestureDetector;
    public boolean dragging;
    public PointF downPoint = new PointF();

    /**
     * The ids 2, 1 and 3 match the renderMode values later given to the front, back and spare
     * roles. Only the front sheet starts flipped.
     */
    public WipeMode(PageTurnListener _callback) {
        super(_callback);
        // The gesture listener is given this renderer, so the GestureDetector's callbacks are
        // routed back to it.
        ViewerGestureListener gestureListener = new ViewerGestureListener(this, 2);
        this.listener = _callback;
        pageSheets = new Vector<>();
        backRect = new RectF();
        pageRect = new RectF();
        frontSheet = new PageCurl(2);
        backSheet = new PageCurl(1);
        spareSheet = new PageCurl(3);
        frontSheet.setFlipped(true);
        backSheet.setFlipped(false);
        gestureDetector = new GestureDetector(gestureListener);
    }

    /**
     * Moves the curl towards the given world position, limiting the curl radius
     * to the available page width.
     */
    public final void moveCurl(PointF touchWorld) {
        // Base curl radius: one third of the page width times CURL_RADIUS_FRACTION, for example
        // 0.1333 for a page 1 unit wide.
        double radius = pageRect.width() / 3f * (double) CURL_RADIUS_FRACTION;
        touchPoint.set(touchWorld);

        // Free curl, used for dragState 2 or a two-page drag in state 1; the curl follows the
        // vector from dragPoint to the touch.
        if (dragState == 2 || (dragState == 1 && bookMode == 2)) {
            curlVector.x = touchPoint.x - dragPoint.x;
            curlVector.y = touchPoint.y - dragPoint.y;
            // dis is how far the finger has moved from the anchored dragPoint.
            float dis = (float) Math.sqrt(curlVector.x * curlVector.x + curlVector.y * curlVector.y);
            // Half a circumference: the length of page that wraps around a cylinder of this
            // radius.
            double curlLength = radius * Math.PI;
            float maxLength = pageRect.width() * 2f;
            // The page can travel at most two page widths, so the curl shrinks to fit what is
            // left. With width 1, radius 0.1333 and curlLength 0.419, a dis of 1.8 exceeds 1.581,
            // so curlLength becomes 0.2 and radius about 0.064; a dis of 2 or more gives radius 0.
            if (dis > maxLength - curlLength) {
                curlLength = Math.max(maxLength - dis, 0f);
                radius = curlLength / Math.PI;
            }
            // Once the drag exceeds the curl length, the fold is pulled back along the drag by
            // half the excess. With dis 1 and curlLength 0.419, it moves back by 0.29.
            if (dis >= curlLength) {
                double shift = (dis - curlLength) / 2.0;
                touchPoint.x = (float) (touchPoint.x - curlVector.x * shift / dis);
                touchPoint.y = (float) (touchPoint.y - curlVector.y * shift / dis);
            } else {
                // For a short drag the fold is pushed forward by
                // sin(sqrt(dis/curlLength)·π)·radius. This is 0 at both ends and largest when dis
                // is a quarter of curlLength, so the curl bulges as the drag starts.
                double shift = Math.sin(Math.sqrt(dis / curlLength) * Math.PI) * radius;
                touchPoint.x = (float) (curlVector.x * shift / dis + touchPoint.x);
                touchPoint.y = (float) (curlVector.y * shift / dis + touchPoint.y);
            }

            buildCurlMesh(touchPoint, curlVector, radius);

        } else if (dragState == 1) {
            // Single-page state 1 pulls the touch left by up to radius. The pull is limited by the
            // distance to the left edge and to the right edge. With left -1, right 1, radius 0.133
            // and x 0.95, max is 0.133 but the pull is 0.05, so x becomes 0.9.
            double max = Math.max(Math.min(touchPoint.x - pageRect.left, radius), 0d);
            touchPoint.x = (float) (touchPoint.x - Math.min(pageRect.right - touchPoint.x, max));

            curlVector.x = touchPoint.x + dragPoint.x;
            curlVector.y = touchPoint.y - dragPoint.y;

            // The clamped max is passed as the curl radius, so a touch at the left edge produces a
            // zero-radius fold.
            buildCurlMesh(touchPoint, curlVector, max);
        }
    }

    /**
     * Compute pageRect, backRect, and pixel dimensions from current state.
     */
    public final void updateLayout() {
        // Before the first size callback viewRect is empty; returning here keeps the old rects and
        // pixel sizes.
        if (viewRect.width() == 0f || viewRect.height() == 0f) return;

        // A layout change during a drag abandons the flip: all sheets leave the draw list, their
        // geometry is reset, every animation flag is cleared, and the listener gets the cancel
        // event.
        if (dragState != 0) {
            // Cancel the running flip
            removeSheet(backSheet);
            removeSheet(frontSheet);
            removeSheet(spareSheet);
            backSheet.resetVertices();
            frontSheet.resetVertices();
            spareSheet.resetVertices();
            dragState = 0;
            flipDirection = 0;
            animating = false;
            dirty = false;
            settling = false;
            arrived = false;
            ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCancel);
        }

        if (bookMode == 1) {
            pageRect.set(viewRect);
            // Margins are fractions of the view size. viewRect.height() is bottom minus top, which
            // is negative here, so top moves down and bottom moves up. A width of 2 and left
            // margin 0.05 moves left by 0.1.
            pageRect.left  += viewRect.width()  * pageMargins.left;
            pageRect.right -= viewRect.width()  * pageMargins.right;
            pageRect.top   += viewRect.height() * pageMargins.top;
            pageRect.bottom -= viewRect.height() * pageMargins.bottom;

            // backRect sits one page width to the left of pageRect
            backRect.set(pageRect);
            // A negative offset places backRect directly left of pageRect, sharing pageRect's left
            // edge as its right edge.
            backRect.offset(-pageRect.width(), 0);

            // Converts world size to pixels using the view's pixels per world unit. A page
            // spanning the full 1.125-unit width of a 1080-pixel view is 1080 pixels.
            int pxW = (int) (pageRect.width()  * viewWidth  / viewRect.width());
            int pxH = (int) (pageRect.height() * viewHeight / viewRect.height());
            pageXPx = pxW;
            pageYPx = pxH;

            // With the EBLSpinMdia effect the rects are updated but no pending flip or texture
            // refresh runs.
            if (spinMode != PageEffect.EBLSpinMdia) {
                commitFlip();
            }

        } else if (bookMode == 2) {
            pageRect.set(viewRect);
            pageRect.left  += viewRect.width()  * pageMargins.left;
            pageRect.right -= viewRect.width()  * pageMargins.right;
            pageRect.top   += viewRect.height() * pageMargins.top;
            pageRect.bottom -= viewRect.height() * pageMargins.bottom;

            // Split into two halves: backRect is the left half, pageRect the right half
            backRect.set(pageRect);
            // Splits at the midpoint: a span of -1.5..1.5 gives backRect -1.5..0 and pageRect
            // 0..1.5.
            backRect.right = ((backRect.right + backRect.left) / 2f);
            pageRect.left = backRect.right;

            int pxW = (int) (pageRect.width()  * viewWidth  / viewRect.width());
            int pxH = (int) (pageRect.height() * viewHeight / viewRect.height());
            pageXPx = pxW;
            pageYPx = pxH;

            if (spinMode != PageEffect.EBLSpinMdia) {
                commitFlip();
            }
        }
    }

    @Override
    public final synchronized void onDrawFrame(GL11 gl) {
        // Synchronized on this, the same lock addSheet and removeSheet take, so the draw list
        // cannot change while it is iterated.
        Logger2.trace();
        renderThread = null;

        // After destruction every sheet is dropped from the draw list and nothing is cleared or
        // drawn.
        if (destroyed) {
            Logger2.trace();
            Logger2.trace();
            removeSheet(backSheet);
            removeSheet(frontSheet);
            removeSheet(spareSheet);
            return;
        }

        // Runs the GL setup and projection if setupGl has not yet run. The ortho bounds are the
        // world viewRect, with y from bottom (-1) to top (+1).
        if (!glInitialized) {
            setupGl(gl);
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glMatrixMode(GL11.GL_PROJECTION);
            gl.glLoadIdentity();
            GLU.gluOrtho2D(gl, viewRect.left, viewRect.right, viewRect.bottom, viewRect.top);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        // Page index handed to the background task after drawing; 0 = none
        int loadIndex = 0;

        if (animating) {
            long now = System.currentTimeMillis();

            // The timed ease has expired, so the curled spare is exchanged with the sheet it lands
            // on. loadIndex starts at 2 and drops to 1 in some drag states.
            if (now >= animStartTime + DURATION && !settling) {
                loadIndex = 2;
                // The spare becomes the flat back sheet over pageRect, and the old back sheet
                // leaves the draw list to become the next spare.
                if (curlDirection == 2) {
                    PageCurl toBack = spareSheet;
                    PageCurl fromBack = backSheet;
                    toBack.setCornerPositions(pageRect);
                    toBack.setFlipped(false);
                    toBack.resetVertices();
                    removeSheet(fromBack);
                    spareSheet = fromBack;
                    backSheet = toBack;
                    spareSheet.renderMode = 3;
                    backSheet.renderMode = 1;
                    if (dragState == 1) {
                        Logger2.trace();
                        if (bookMode == 2) {
                            // Two-page state 1 reloads the new back sheet with page 0 or 2,
                            // depending on spineSide.
                            backSheet.setPage(pageSource.getPageBitmap(null, spineSide != 1 ? 0 : 2, 1), viewWidth, viewHeight, false);
                        }
                        loadIndex = 1;
                    }
                } else if (curlDirection == 1) {
                    // The spare becomes the flipped front sheet over backRect, and the old front
                    // sheet leaves the draw list.
                    PageCurl toFront = spareSheet;
                    PageCurl fromFront = frontSheet;
                    toFront.setCornerPositions(backRect);
                    toFront.setFlipped(true);
                    toFront.resetVertices();
                    removeSheet(fromFront);
                    spareSheet = fromFront;
                    frontSheet = toFront;
                    spareSheet.renderMode = 3;
                    frontSheet.renderMode = 2;
                    if (dragState == 2) {
                        Logger2.trace();
                        loadIndex = 1;
                    }
                }
                // Only when loadIndex stayed 2 in two-page mode is the front sheet reloaded with
                // page 1.
                if (loadIndex == 2 && bookMode == 2) {
                    frontSheet.setPage(pageSource.getPageBitmap(null, 1, 1), viewWidth, viewHeight, false);
                }
            } else {
                if (settling) {
                    animateSettle();
                } else {
                    // Ease towards the target along a square-root curve
                    float a = (float) Math.sqrt((double) (now - animStartTime) / DURATION);
                    interpPoint.set(animStart);
                    interpPoint.x = (animTarget.x - animStart.x) * a + interpPoint.x;
                    interpPoint.y = (animTarget.y - animStart.y) * a + interpPoint.y;
                    moveCurl(interpPoint);
                }
            }
        } else if (dragState == 0) {
            // When idle and not animating, textures are reloaded and sheets re-added on every
            // frame.
            updateTextures();
        }

        // Only the modelview is reset each frame; the projection set on resize or at
        // initialization is kept.
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();

        if (pageSheets != null) {
            for (int i = 0; i < pageSheets.size(); i++) {
                PageCurl sheet = (PageCurl) pageSheets.get(i);
                sheet.draw(gl);
            }
        }

        // A frame that finished a swap starts a TaskRunnable with the load index and 3, then joins
        // it, so this draw call does not return until the task ends.
        if (loadIndex != 0 && renderThread == null) {
            renderThread = new Thread(new TaskRunnable(loadIndex, 3, this));
            renderThread.start();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                // ignore
            }
        }
        Logger2.trace();
    }

    @Override
    public final void onSurfaceChanged(GL11 gl, int w, int h) {
        // The world height maps to [-1, 1] and the width to ±aspect. A 1080×1920 surface gives
        // aspect 0.5625.
        gl.glViewport(0, 0, w, h);

        viewWidth = w;
        viewHeight = h;

        float aspect = w / (float) h;

        viewRect.top = 1f;
        viewRect.bottom = -1f;
        viewRect.left = -aspect;
        viewRect.right = aspect;

        // Layout runs before the projection is rebuilt, so any flip it cancels or commits uses the
        // new rects.
        updateLayout();

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, viewRect.left, viewRect.right, viewRect.bottom, viewRect.top);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public final void onSurfaceCreated(GL11 gl) {
        // A new context gets fresh GL state, and each sheet's textures field is cleared.
        setupGl(gl);
    }

    @Override
    public final void onSizeChanged(int w, int h) {
        // Computes the same viewRect and layout as onSurfaceChanged but makes no GL calls.
        viewWidth = w;
        viewHeight = h;

        float aspect = w / (float) h;

        viewRect.top = 1f;
        viewRect.bottom = -1f;
        viewRect.left = -aspect;
        viewRect.right = aspect;

        updateLayout();
    }

    /**
     * Thread-safe insert of a PageCurl sheet at the top of the draw stack.
     */
    public final synchronized void addSheet(PageCurl sheet) {
        // Removing first keeps each sheet in the list once and moves a re-added sheet to the end,
        // which is drawn last.
        removeSheet(sheet);
        pageSheets.add(sheet);
    }

    /**
     * Loads the visible pages into the sheets and adds them to the draw list.
     */
    public final void updateTextures() {
        // Page indices per state: single-page idle shows page 0 in front and page 1 in back; state
        // 1 shows only page 0 in back; state 2 shows only page 2 in back. Two-page shows page 1 on
        // both sheets.
        if (pageSource == null) return;
        if (destroyed) {
            Logger2.trace();
            return;
        }

        int visibleIdx1, visibleIdx2;
        if (bookMode == 1) {
            visibleIdx1 = -1;
            if (dragState == 1) {
                visibleIdx2 = 0;
            } else {
                visibleIdx2 = 2;
                if (dragState != 2) {
                    visibleIdx1 = 0;
                    visibleIdx2 = 1;
                }
            }
        } else {
            visibleIdx1 = 1;
            visibleIdx2 = 1;
        }

        // Empty slots in the page source are skipped, which leaves that sheet out of the draw
        // list.
        if (!pageSource.isEmpty(visibleIdx2)) {
            Bitmap bmp = pageSource.getPageBitmap(null, visibleIdx2, 1);
            backSheet.setPage(bmp, viewWidth, viewHeight, false);
            backSheet.setCornerPositions(pageRect);
            backSheet.resetVertices();
            addSheet(backSheet);
        }

        // A negative index means no front page for this state.
        if (visibleIdx1 >= 0 && !pageSource.isEmpty(visibleIdx1)) {
            Bitmap bmp = pageSource.getPageBitmap(null, visibleIdx1, 1);
            frontSheet.setPage(bmp, viewWidth, viewHeight, false);
            frontSheet.setCornerPositions(backRect);
            frontSheet.resetVertices();
            // backSheet goes back on top (re-add moves to end = top of draw order)
            addSheet(frontSheet);
            // Re-adding backSheet after frontSheet moves it to the end of the list, so it is drawn
            // over the front sheet.
            addSheet(backSheet);
        }
    }

    /**
     * Advances the settle animation by one frame.
     */
    public final void animateSettle() {
        // The arrived phase moves a tenth of the start-to-target vector per call until x reaches
        // animTarget in the drag direction, then snaps to the target and ends both settle and
        // animation.
        if (arrived) {
            animPoint.x += (animTarget.x - animStart.x) / 10f;
            animPoint.y += (animTarget.y - animStart.y) / 10f;
            boolean done = (dragState == 1 && animPoint.x >= animTarget.x)
                    || (dragState == 2 && animPoint.x <= animTarget.x);
            if (done) {
                animPoint.set(animTarget);
                settling = false;
                animating = false;
                arrived = false;
            }
        } else {
            // Ten-frame pass: x follows start + Δx/10·0.2·f² up to frame 5 and start + Δx/10·(10 −
            // 0.2·(10−f)²) after, so Δx = 1 gives 0.18 at frame 3, 0.5 at frame 5, and 0.82 at
            // frame 7.
            int frame = animFrame;
            if (frame <= 5) {
                // ease-in
                float step = (float) frame;
                float factor = 0.2f;
                animPoint.x = animStart.x + (animTarget.x - animStart.x) / 10f * (factor * step * step);
                // y climbs 13% of Δy per frame, capped at the target, during the first half.
                animPoint.y = animPoint.y + (animTarget.y - animStart.y) / 10f * 1.3f;
                if (animPoint.y > animTarget.y) animPoint.y = animTarget.y;
            } else {
                // ease-out
                float step = (float) (10 - frame);
                float factor = 0.2f;
                animPoint.x = animStart.x + (animTarget.x - animStart.x) / 10f * (10f - factor * step * step);
                // In the second half y falls back by the same step, floored at the start y, so the
                // curl lifts and then returns.
                animPoint.y = animPoint.y - (animTarget.y - animStart.y) / 10f * 1.3f;
                if (animPoint.y < animStart.y) animPoint.y = animStart.y;
            }
            // At frame 10 the timed ease takes over from the current pose. Its target y is set to
            // the start y, and the clock restarts from now.
            if (frame == 10) {
                settling = false;
                animStartTime = System.currentTimeMillis();
                animTarget.y = animStart.y;
                animStart.set(animPoint);
            }
            animFrame++;
        }
        moveCurl(animPoint);
    }

    public final void setupGl(GL11 gl) {
        // Depth test and culling are off, so draw-list order alone decides which sheet covers
        // another, and both faces of a curled sheet are drawn.
        gl.glClearColor(0f, 0f, 0f, 1.0f);
        gl.glShadeModel(GL11.GL_SMOOTH);
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
        gl.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
        gl.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_NICEST);
        gl.glEnable(GL11.GL_LINE_SMOOTH);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_CULL_FACE);

        // Drop textures that belonged to a previous GL context
        synchronized (frontSheet) {
            frontSheet.textures = null;
        }
        synchronized (backSheet) {
            backSheet.textures = null;
        }
        synchronized (spareSheet) {
            spareSheet.textures = null;
        }

        glInitialized = true;
    }

    /**
     * Thread-safe removal of a PageCurl sheet from the draw list.
     */
    public final synchronized void removeSheet(PageCurl sheet) {
        // Use while to clear any multiple instances in the vector
        while (pageSheets.remove(sheet)) {
            // loop until false
        }
    }

    /**
     * Builds the curled mesh of spareSheet.
     *
     * @param touchWorld  Curl position in world coords.
     * @param dir         Vector giving the fold direction; normalized here.
     * @param radius      Curl radius in world units.
     */
    public final void buildCurlMesh(PointF touchWorld, PointF dir, double radius) {
        // First clamps the fold inside the sheet's rect: pageRect for a right-side curl, backRect
        // for single- or two-page state 1 on the left.
        if (dragState == 2 || (dragState == 1 && bookMode == 1)) {
            // A fold at or past the right edge leaves nothing curled, so the spare is reset to
            // flat and only a render request is made.
            if (touchWorld.x >= pageRect.right) {
                spareSheet.resetVertices();
                ((PageTurnListener) listener).render();
                return;
            }

            // Clamp and redirect when the fold crosses the page edges
            if (touchWorld.x < pageRect.left) {
                touchWorld.x = pageRect.left;
            }
            // f is the y where the fold line, which is perpendicular to dir, crosses the left
            // edge.
            if (dir.y != 0f) {
                float f = ((touchWorld.x - pageRect.left) * dir.x) / dir.y + touchWorld.y;
                if (dir.y < 0f && f < pageRect.top) {
                    // The new dir is perpendicular to the vector from the corner (left, top) to
                    // the touch, so the fold line then runs through that corner and does not cross
                    // the left edge outside the page.
                    dir.x = touchWorld.y - pageRect.top;
                    dir.y = pageRect.left - touchWorld.x;
                } else if (dir.y > 0f && f > pageRect.bottom) {
                    dir.x = pageRect.bottom - touchWorld.y;
                    dir.y = touchWorld.x - pageRect.left;
                }
            }
        } else if (dragState == 1) {
            // Mirrored case: the fold runs through backRect's right-edge corners, and a touch at
            // or left of backRect.left hides the curl.
            if (touchWorld.x <= backRect.left) {
                // Fold has moved past the left edge — no curl content visible
                spareSheet.resetVertices();
                ((PageTurnListener) listener).render();
                return;
            }

            if (touchWorld.x > backRect.right) {
                touchWorld.x = backRect.right;
            }
            if (dir.y != 0f) {
                float f = ((touchWorld.x - backRect.right) * dir.x) / dir.y + touchWorld.y;
                if (dir.y < 0f && f < backRect.top) {
                    dir.x = backRect.top - touchWorld.y;
                    dir.y = touchWorld.x - backRect.right;
                } else if (dir.y > 0f && f > backRect.bottom) {
                    dir.x = touchWorld.y - backRect.bottom;
                    dir.y = backRect.right - touchWorld.x;
                }
            }
        }

        float dx = dir.x;
        float dy = dir.y;
        double dis = Math.sqrt(dy * dy + dx * dx);
        // A zero-length direction has no fold angle, so the spare is left flat.
        if (dis != 0.0) {
            // Normalize direction vector
            dir.x = (float) (dir.x / dis);
            dir.y = (float) (dir.y / dis);

            PageCurl sheet = spareSheet;
            synchronized (sheet) {
                Logger2.trace();
                ((Buffer) sheet.vertexBuffer).position(0);
                ((Buffer) sheet.backTexBuffer).position(0);
                ((Buffer) sheet.frontTexBuffer).position(0);
                ((Buffer) sheet.colorBuffer).position(0);

                // acos gives 0..π from the unit x. Negating it for positive y extends the range to
                // -π..π, so rotating by -angle aligns the fold with the axes.
                double angle = Math.acos(dir.x);
                if (dir.y > 0f) {
                    angle = -angle;
                }

                // Move the corners into curl space and sort them by descending x, then y
                sheet.cornerPool.addAll(sheet.shadowCorners);
                sheet.shadowCorners.size = 0;
                for (int i = 0; i < 4; i++) {
                    Vertex corner = (Vertex) sheet.cornerPool.pop();
                    corner.set(sheet.corners[i]);
                    double offsetX = -touchWorld.x;
                    double offsetY = -touchWorld.y;
                    corner.x += offsetX;
                    corner.y += offsetY;
                    corner.rotate(-angle);
                    int index = 0;
                    while (index < sheet.shadowCorners.size) {
                        Vertex other = (Vertex) sheet.shadowCorners.get(index);
                        if (corner.x > other.x || corner.x == other.x && corner.y > other.y) {
                            break;
                        }
                        index++;
                    }
                    sheet.shadowCorners.insert(index, corner);
                }

                // Edges of the page quad as corner index pairs
                int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}};
                Vertex first = (Vertex) sheet.shadowCorners.get(0);
                Vertex third = (Vertex) sheet.shadowCorners.get(2);
                Vertex fourth = (Vertex) sheet.shadowCorners.get(3);
                double dx1 = first.x - third.x;
                double dy1 = first.y - third.y;
                double distThird = Math.sqrt(dy1 * dy1 + dx1 * dx1);
                double dx2 = first.x - fourth.x;
                double dy2 = first.y - fourth.y;
                // In a rectangle the diagonal is the longest corner-to-corner span. If corner 2 is
                // farther from corner 0 than corner 3, corner 2 is the diagonal one and the edges
                // become 0-1, 0-3, 1-2, 2-3.
                if (distThird > Math.sqrt(dy2 * dy2 + dx2 * dx2)) {
                    edges[1][1] = 3;
                    edges[2][1] = 2;
                }

                // Counts start at zero, and last frame's shadow points are moved into
                // curlPointPool for reuse.
                sheet.stripCount = 0;
                sheet.vertexCount = 0;
                sheet.curlPointPool.addAll(sheet.frontShadowPoints);
                sheet.curlPointPool.addAll(sheet.backShadowPoints);
                sheet.frontShadowPoints.size = 0;
                sheet.backShadowPoints.size = 0;

                // Scan lines: curl start, points along the curl, and the far edge
                double curlLength = radius * Math.PI;
                ObjectList scanLines = sheet.allPoints;
                scanLines.size = 0;
                if (sheet.segmentCount > 0) {
                    scanLines.add(0.0);
                }
                for (int i = 1; i < sheet.segmentCount; i++) {
                    sheet.allPoints.add(-curlLength * i / (sheet.segmentCount - 1));
                }
                sheet.allPoints.add(((Vertex) sheet.shadowCorners.get(3)).x - 1.0);

                // Starts above the highest corner, so the first band also collects corners lying
                // right of the fold.
                double previousLine = ((Vertex) sheet.shadowCorners.get(0)).x + 1.0;
                for (int line = 0; line < sheet.allPoints.size; line++) {
                    double lineX = (Double) sheet.allPoints.get(line);

                    // Corners between the previous and the current scan line
                    for (int c = 0; c < sheet.shadowCorners.size; c++) {
                        Vertex corner = (Vertex) sheet.shadowCorners.get(c);
                        if (corner.x >= lineX && corner.x <= previousLine) {
                            Vertex copy = (Vertex) sheet.cornerPool.pop();
                            copy.set(corner);
                            ObjectList hits = sheet.clipPolygon(sheet.shadowCorners, edges, copy.x);
                            if (hits.size == 1 && ((Vertex) hits.get(0)).y > corner.y) {
                                sheet.edgePoints.addAll(hits);
                                sheet.edgePoints.add(copy);
                            } else if (hits.size <= 1) {
                                sheet.edgePoints.add(copy);
                                sheet.edgePoints.addAll(hits);
                            } else {
                                sheet.cornerPool.add(copy);
                                sheet.cornerPool.addAll(hits);
                            }
                        }
                    }

                    // Crossings of this scan line with the quad edges. Two crossings are queued
                    // larger-y first; any other non-zero count is added back to cornerPool unused.
                    ObjectList hits = sheet.clipPolygon(sheet.shadowCorners, edges, lineX);
                    int hitCount = hits.size;
                    if (hitCount == 2) {
                        Vertex hitA = (Vertex) hits.get(0);
                        Vertex hitB = (Vertex) hits.get(1);
                        if (hitA.y < hitB.y) {
                            sheet.edgePoints.add(hitB);
                            sheet.edgePoints.add(hitA);
                        } else {
                            sheet.edgePoints.addAll(hits);
                        }
                    } else if (hitCount != 0) {
                        sheet.cornerPool.addAll(hits);
                    }

                    // Each queued point is placed on the page surface, written by putVertex, and
                    // then added back to cornerPool.
                    while (sheet.edgePoints.size > 0) {
                        Vertex vertex = (Vertex) sheet.edgePoints.pop();
                        sheet.cornerPool.add(vertex);
                        // The fold line stays flat at z 0 and counts toward vertexCount.
                        if (line == 0) {
                            vertex.alpha = sheet.flipped ? sheet.curlRatio : 1.0;
                            sheet.vertexCount++;
                        } else if (line != sheet.allPoints.size - 1 && curlLength != 0.0) {
                            // Wrap the vertex around the curl cylinder
                            double theta = vertex.x / curlLength * Math.PI;
                            vertex.x = radius * Math.sin(theta);
                            vertex.z = radius - Math.cos(theta) * radius;
                            vertex.unitX *= Math.cos(theta);
                            vertex.shade = Math.sqrt(Math.sin(theta) + 1.0) * 0.5 + 0.5;
                            // Points at or above the cylinder's mid-height, where z ≥ r, count
                            // toward stripCount; points below count toward vertexCount. The two
                            // halves take opposite alpha depending on flipped.
                            if (vertex.z >= radius) {
                                vertex.alpha = sheet.flipped ? 1.0 : sheet.curlRatio;
                                sheet.stripCount++;
                            } else {
                                vertex.alpha = sheet.flipped ? sheet.curlRatio : 1.0;
                                sheet.vertexCount++;
                            }
                        } else {
                            // Past the curl: lay the vertex flat on the back side
                            vertex.x = -(curlLength + vertex.x);
                            vertex.z = radius * 2.0;
                            vertex.unitX = -vertex.unitX;
                            vertex.alpha = sheet.flipped ? 1.0 : sheet.curlRatio;
                            sheet.stripCount++;
                        }

                        // Undoes the curl-space rotation and the shift to the touch origin before
                        // the vertex is stored.
                        vertex.rotate(angle);
                        double tx = touchWorld.x;
                        double ty = touchWorld.y;
                        vertex.x += tx;
                        vertex.y += ty;
                        sheet.putVertex(vertex);

                        double z = vertex.z;
                        // Lower-half curl points cast a front shadow offset against dir by z/4,
                        // with alpha z/r. Each is inserted at index (size+1)/2, the middle of the
                        // list.
                        if (z > 0.0 && z <= radius) {
                            ShadowPoint shadow = (ShadowPoint) sheet.curlPointPool.pop();
                            shadow.x = vertex.x;
                            shadow.y = vertex.y;
                            double depth = vertex.z;
                            shadow.z = depth;
                            double half = depth / 2.0;
                            shadow.offsetX = -dir.x * half * 0.5;
                            shadow.offsetY = half * -dir.y * 0.5;
                            shadow.alpha = depth / radius;
                            ObjectList list = sheet.frontShadowPoints;
                            list.insert((list.size + 1) / 2, shadow);
                        }
                        // Upper-half points cast a back shadow offset along the vertex unit vector
                        // by (z − r)/12, with alpha (z − r)/(2r), which reaches 0.5 at z = 2r.
                        if (vertex.z > radius) {
                            ShadowPoint shadow = (ShadowPoint) sheet.curlPointPool.pop();
                            shadow.x = vertex.x;
                            shadow.y = vertex.y;
                            double over = (shadow.z = vertex.z) - radius;
                            double third3 = over / 3.0;
                            shadow.offsetX = vertex.unitX * third3 * 0.25;
                            shadow.offsetY = third3 * vertex.unitY * 0.25;
                            shadow.alpha = over / (radius * 2.0);
                            ObjectList list = sheet.backShadowPoints;
                            list.insert((list.size + 1) / 2, shadow);
                        }
                    }
                    previousLine = lineX;
                }

                ((Buffer) sheet.vertexBuffer).position(0);
                ((Buffer) sheet.backTexBuffer).position(0);
                ((Buffer) sheet.frontTexBuffer).position(0);
                ((Buffer) sheet.colorBuffer).position(0);
                // Buffers are rewound so the shadow build and drawing start from the first
                // element.
                sheet.buildShadowBuffers();
                Logger2.trace();
            }
        } else {
            spareSheet.resetVertices();
        }

        ((PageTurnListener) listener).render();
    }

    /**
     * Determine the flip direction from the current drag delta and sets dragState.
     * Returns true if a flip was started.
     */
    public final boolean beginFlip(RectF backRect, RectF pageRect) {
        // Clamp dragPoint.y to the bounds
        if (dragPoint.y > backRect.top) {
            // Keeps the anchor's y between backRect's top and bottom; in world space top is the
            // larger value.
            dragPoint.y = backRect.top;
        } else if (dragPoint.y < backRect.bottom) {
            dragPoint.y = backRect.bottom;
        }

        // Two-page flips begin only when the listener accepts the page-change event. A rightward
        // drag sends Up (Down when spineSide is 2), and a leftward drag sends the opposite.
        if (bookMode == 2) {
            // Two-page: direction is mirrored when spineSide == 2
            if (dragPoint.x > pressPoint.x
                    && ((PageTurnListener) listener).pageChange(spineSide == 2 ?
                    PageMoveEvent.EBLPageMovedDown : PageMoveEvent.EBLPageMovedUp)) {
                // Both two-page anchors are the shared middle line, since backRect.right equals
                // pageRect.left after the split.
                dragPoint.x = pageRect.left;
                flipDirection = 1;
                dragState = 1;
            } else if (dragPoint.x < pressPoint.x
                    && ((PageTurnListener) listener).pageChange(spineSide == 2 ?
                    PageMoveEvent.EBLPageMovedUp : PageMoveEvent.EBLPageMovedDown)) {
                dragPoint.x = backRect.right;
                flipDirection = 2;
                dragState = 2;
            } else {
                // dragState is left untouched here, so a state that was already non-zero still
                // makes this method return true.
                pendingEdge = false;
            }
        } else {
            // Single page: a rightward drag sends Down and anchors at backRect's left edge; a
            // leftward drag sends Up and anchors at backRect's right edge, which equals pageRect's
            // left.
            if (dragPoint.x > pressPoint.x
                    && ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedDown)) {
                dragPoint.x = backRect.left;
                flipDirection = 1;
                dragState = 1;
            } else if (dragPoint.x < pressPoint.x
                    && ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedUp)) {
                dragPoint.x = backRect.right;
                flipDirection = 2;
                dragState = 2;
            } else {
                pendingEdge = false;
            }
        }

        if (dragState == 0) return false;

        dirty = false;
        return true;
    }

    /**
     * Transform a screen-pixel point to world GL coordinates.
     * The x axis is mirrored when spineSide == 2 or bookMode == 2.
     */
    public final void screenToWorld(PointF point) {
        // Maps pixel x linearly onto viewRect, so on a 1080-pixel view pixel 540 becomes 0.
        // Mirroring negates the result.
        if (spineSide != 2 && bookMode != 2) {
            point.x = viewRect.width() * point.x / viewWidth + viewRect.left;
        } else {
            point.x = -(viewRect.width() * point.x / viewWidth + viewRect.left);
        }
        // height() is negative here, so y = top − 2·py/viewHeight. Pixel 0 maps to +1, and 480 of
        // 1920 maps to 0.5.
        point.y = viewRect.top - (-viewRect.height()) * point.y / viewHeight;
    }

    /**
     * Swaps the sheets for a pending flip and starts its animation;
     * without a pending flip, refreshes the textures when idle.
     */
    public final void commitFlip() {
        // Needs a page source and pixel page sizes from updateLayout.
        if (pageSource == null) return;
        if (pageXPx <= 0 || pageYPx <= 0) return; // no page dimensions yet

        if (flipDirection != 0) {
            Logger2.trace();
            int direction = flipDirection;
            Logger2.trace();
            PageBitmapProvider source = pageSource;
            if (source != null) {
                int mode = bookMode;
                int index = 2;
                boolean spread = mode == 2;
                // Direction 2 swaps the spare into the back role and puts the front sheet on
                // backRect. It then loads the next page into the new back sheet: index 0 for
                // two-page with spineSide 1, otherwise 2.
                if (direction != 1) {
                    if (direction == 2) {
                        PageCurl oldBack = backSheet;
                        PageCurl newBack = backSheet = spareSheet;
                        spareSheet = oldBack;
                        newBack.renderMode = 1;
                        oldBack.renderMode = 3;
                        frontSheet.setCornerPositions(backRect);
                        frontSheet.resetVertices();
                        addSheet(frontSheet);
                        int nextIndex;
                        if (spineSide == 1 && bookMode == 2) {
                            nextIndex = 0;
                        } else {
                            nextIndex = 2;
                        }
                        if (!pageSource.isEmpty(nextIndex)) {
                            Bitmap bitmap = pageSource.getPageBitmap(null, nextIndex, 1);
                            backSheet.setPage(bitmap, viewWidth, viewHeight, false);
                            backSheet.setCornerPositions(pageRect);
                            backSheet.setFlipped(false);
                            backSheet.resetVertices();
                            addSheet(backSheet);
                            if (bookMode == 2) {
                                // In two-page mode the spare gets the same bitmap, so the curling
                                // sheet shows the incoming page.
                                spareSheet.setPage(bitmap, viewWidth, viewHeight, false);
                            }
                        }
                        spareSheet.setCornerPositions(pageRect);
                        spareSheet.setFlipped(false);
                        spareSheet.resetVertices();
                        // The spare is laid flat over pageRect and added last, so it is drawn on
                        // top as the sheet that will curl.
                        addSheet(spareSheet);
                    }
                } else {
                    // Direction 1 in single-page mode loads page 0 into frontSheet before the
                    // swap. That object becomes the spare laid on pageRect below, so the incoming
                    // page curls in from it.
                    if (mode == 1 && !source.isEmpty(0)) {
                        Bitmap bitmap = pageSource.getPageBitmap(null, 0, 1);
                        frontSheet.setPage(bitmap, viewWidth, viewHeight, spread);
                        frontSheet.setCornerPositions(backRect);
                        frontSheet.setFlipped(true);
                        frontSheet.resetVertices();
                        addSheet(frontSheet);
                    }
                    PageCurl oldFront = frontSheet;
                    PageCurl newFront = frontSheet = spareSheet;
                    spareSheet = oldFront;
                    newFront.renderMode = 2;
                    oldFront.renderMode = 3;
                    backSheet.setCornerPositions(pageRect);
                    backSheet.resetVertices();
                    addSheet(backSheet);
                    // Two-page mode loads page 2, or 0 when spineSide is 2, into the new front
                    // sheet on backRect.
                    if (bookMode == 2) {
                        if (spineSide == 2) {
                            index = 0;
                        }
                        if (!pageSource.isEmpty(index)) {
                            Bitmap bitmap = pageSource.getPageBitmap(null, index, 1);
                            frontSheet.setPage(bitmap, viewWidth, viewHeight, false);
                            frontSheet.setCornerPositions(backRect);
                            frontSheet.setFlipped(true);
                            frontSheet.resetVertices();
                            addSheet(frontSheet);
                            spareSheet.setPage(pageSource.getPageBitmap(null, 1, 1), viewWidth, viewHeight, true);
                            spareSheet.setPage(pageSource.getPageBitmap(null, index, 1), viewWidth, viewHeight, false);
                        }
                    }
                    // The spare curls over pageRect unflipped in single-page mode, and over
                    // backRect flipped in two-page mode.
                    if (bookMode == 1) {
                        spareSheet.setCornerPositions(pageRect);
                        spareSheet.setFlipped(false);
                    } else {
                        spareSheet.setCornerPositions(backRect);
                        spareSheet.setFlipped(true);
                    }
                    spareSheet.resetVertices();
                    addSheet(spareSheet);
                }
                Logger2.trace();
            }

            // The flip is consumed and the animation clock starts; onDrawFrame then drives the
            // curl from animStart to animTarget.
            flipDirection = 0;
            animStartTime = System.currentTimeMillis();
            dirty = true;
            animating = true;

            ((PageTurnListener) listener).render();
            return;
        }

        Logger2.trace();
        // With no pending flip, textures are only refreshed while no drag is active.
        if (dragState == 0) {
            updateTextures();
        }
    }
}
