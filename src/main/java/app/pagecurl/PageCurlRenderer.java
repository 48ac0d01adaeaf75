/*
 * Animates a horizontal page change by sliding two textured quads. The front quad shows page 1 and
 * is translated by offset. The back quad shows pageIndex and is drawn two units beside it during a
 * fling, drag, snap or pending turn. Each onDrawFrame draws, calls updateAnimation to move offset
 * by a fixed step, and then recenters and swaps the quads once direction is -1 after a commit.
 * onSurfaceChanged or resize must record the view size and create the quads before pages can be
 * drawn.
 */
package app.pagecurl;

import android.graphics.Bitmap;
import android.view.GestureDetector;

import app.display.Logger2;

import render.BaseRenderer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Two textured quads share one GL context: frontPage always shows page 1 and moves by offset,
 * while backPage shows pageIndex and is drawn 2.0 units to one side so it follows the front edge.
 * The vertices span -1..1, so 2.0 is one full view width.
 */
public final class PageCurlRenderer extends BaseRenderer
{
    /**
     * Quad drawn beside the front one; it trades places with frontPage after a committed turn.
     */
    public PageQuad                 backPage;

    /**
     * Set by initGL; while false, onDrawFrame runs initGL and sets up the viewport and matrices
     * itself.
     */
    public boolean                  initialized;

    public GestureType              touchHandler;

    public GestureDetector          gestureDetector;

    /**
     * Page number requested from pageSource for the back quad; commits and cancelled flings reset
     * it to 1.
     */
    public int                      pageIndex;

    public boolean                  inputLocked;

    /**
     * When true, onDrawFrame clears the screen and does nothing more.
     */
    public boolean                  released;

    /**
     * Counts toward isAnimating; a resize during an animation clears it.
     */
    public boolean                  cancelled;

    /**
     * Reset to 0 when a fling ends or a turn commits.
     */
    public int                      moveSteps;

    /**
     * direction holds a PageMoveEvent ordinal (Down or Up), or -1 when no page move is in
     * progress. isAnimating() and the end-of-frame reset both test for -1.
     */
    public boolean                  sizePending;

    /*
     * 0 = moving down, 1 = moving up, -1 = no page move
     */
    public int                      direction;

    public int                      stepCount;

    /**
     * Horizontal translation of the front quad in view units, where 2.0 is one view width;
     * updateAnimation changes it, and any frame ending with direction -1 sets it to 0.
     */
    public float                    offset;
    /**
     * Where a snap stops, as computed by computeTargetOffset: zero or positive for a move down,
     * zero or negative for a move up.
     */
    public float                    targetOffset;

    /**
     * Copy of offset taken before drawing, so every translation and comparison in one frame uses
     * the same value.
     */
    public float                    drawOffset;

    /**
     * In pixels; computeTargetOffset divides by viewWidth to turn a drag distance into view units.
     */
    public int                      viewWidth;
    public int                      viewHeight;

    public float                    touchX;
    /**
     * Touch position where the drag began; cleared to 0 when a move ends.
     */
    public float                    downX;

    /**
     * Keeps the back quad drawn while no gesture flag is set. The end of a snap sets it, and
     * within this class commits, ended flings and resizes during an animation clear it.
     */
    public boolean                  pendingTurn;
    public boolean                  snapping;
    public boolean                  dragging;
    public boolean                  flinging;

    /**
     * Set by commitPageTurn and consumed at the end of onDrawFrame, once direction is -1.
     */
    public boolean                  swapPending;

    /**
     * Supplies page bitmaps; while null, frames are only cleared and then updateAnimation still
     * runs.
     */
    public PageBitmapProvider       pageSource;

    public PageQuad                 frontPage;

    public int                      orientation;

    /**
     * Within one frame the order is: clear, optional init, draw the front quad, draw the back
     * quad, advance the animation, then settle the end of a move.
     */
    @Override
    public synchronized void onDrawFrame(final GL11 gl)
    {
        // The buffers are cleared before the released check, so a released renderer still presents
        // a blank frame rather than stale content.
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        if ( released )
        {
            Logger2.log();
            Logger2.log();
            return;
        }

        if ( !initialized )
        {
            // Runs here only when onSurfaceCreated has not already set initialized.
            initGL(gl);
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glMatrixMode(GL11.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
            // Marks the front quad as not uploaded, so the front bitmap is uploaded again below
            // even if initGL has just uploaded it.
            setFrontReady(false);
        }

        /*
         * pages are only drawn once the
         * page provider is set.
         */
        if ( null != pageSource )
        {
            Bitmap bmp = null;

            // The front bitmap is fetched once here only to test that it exists. If the page
            // source has no page 1 yet, or a quad is missing, the whole frame is skipped and
            // updateAnimation() is not run, so the animation does not advance.
            if (null==pageSource.getPageBitmap(null,1,1) || null == frontPage || null == backPage )
            {
                /*
                 * the front bitmap or the page
                 * quads are not available yet.
                 */
                Logger2.log();
                return;
            }

            /*
             * draw the front-side. this is always page 1
             */
            drawOffset=offset;

            // Fetched a second time for drawing; the earlier call only tested it for null.
            bmp=pageSource.getPageBitmap(null,1,1);

            if ( bmp!=null )
            {
                // Resetting the modelview makes the translation below absolute instead of adding
                // to the previous frame's.
                gl.glLoadIdentity();

                if ( !frontPage.uploaded )
                {
                    // A quad is uploaded only while its uploaded flag is false;
                    // setFrontReady(false), a swap or new quads bring that about again.
                    frontPage.upload(gl,bmp,1,pageSource);
                    setFrontReady(true);
                }

                /*
                 * this is always the front bitmap being
                 * moved.
                 */
                gl.glTranslatef(drawOffset,0.0f,0.0f);
                frontPage.draw(gl);
            }

            /*
             * draw the back-side. the back-image
             * is always moving to be in place
             * of the front image based on
             * the front offset.
             */
            if ( flinging )
            {
                // The back page sits on the side opposite the move: -2.0 for a move down and +2.0
                // for a move up. With offset 0.6 on a move down, the back page is drawn at -1.4.
                float f = direction == PageMoveEvent.EBLPageMovedDown.ordinal() ?  -2.0f : 2.0f;

                // The back upload uses pageIndex only while uploaded is false, so changing
                // pageIndex alone does not reload a quad that is already uploaded.
                bmp=pageSource.getPageBitmap(null,pageIndex,1);

                if ( bmp!=null )
                {
                    if ( !backPage.uploaded )
                    {
                        backPage.upload(gl,bmp,pageIndex,pageSource);
                        setBackReady(true);
                    }

                    drawPageAt(gl,drawOffset+f);
                }
            }
            else
            if ( dragging )
            {
                float f;

                if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
                {
                    f = -2.0f;

                    // The offset is compared to exactly 2.0. updateAnimation() clamps offset to
                    // exactly ±2.0, so this equality can hold. Any other step size that skips the
                    // clamp would never commit the turn.
                    if ( drawOffset == 2.0f )
                    {
                        // commitPageTurn clears dragging and direction, but f is already chosen,
                        // so the back quad is still drawn at drawOffset+f in this frame.
                        commitPageTurn();
                    }
                }
                else
                if ( direction == PageMoveEvent.EBLPageMovedUp.ordinal() )
                {
                    f = 2.0f;

                    if ( drawOffset == -2.0f )
                    {
                        commitPageTurn();
                    }
                }
                else
                {
                    // An unknown direction ends the drag here. Without this reset, the drag state
                    // would stay set with no side to draw on.
                    f=downX=0.0f;
                    direction = -1;
                    dragging = false;
                }

                bmp=pageSource.getPageBitmap(null,pageIndex,1);

                if ( bmp!=null )
                {
                    if ( !backPage.uploaded )
                    {
                        backPage.upload(gl,bmp,pageIndex,pageSource);
                        setBackReady(true);
                    }

                    /*
                     * back image follows unto
                     * the front image
                     */
                    drawPageAt(gl,drawOffset+f);
                }
            }
            else
            if ( snapping )
            {
                float f;

                if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
                {
                    f = -2.0f;

                    // Snapping finishes when the offset equals targetOffset exactly, which
                    // updateAnimation() ensures by clamping. pendingTurn then keeps the back page
                    // drawn until the turn is resolved.
                    if ( drawOffset == targetOffset )
                    {
                        snapping = false;
                        pendingTurn = true;
                    }
                }
                else
                if ( direction == PageMoveEvent.EBLPageMovedUp.ordinal() )
                {
                    f = 2.0f;

                    if ( drawOffset == targetOffset )
                    {
                        snapping = false;
                        pendingTurn = true;
                    }
                }
                else
                {
                    // Same reset as the drag branch, which also ends the snap.
                    f=downX=0.0f;
                    direction = -1;
                    dragging = snapping = false;
                }

                bmp=pageSource.getPageBitmap(null,pageIndex,1);

                if ( bmp!=null )
                {
                    if ( !backPage.uploaded )
                    {
                        backPage.upload(gl,bmp,pageIndex,pageSource);
                        setBackReady(true);
                    }

                    /*
                     * back image follows unto
                     * the front image
                     */
                    drawPageAt(gl,drawOffset+f);
                }
            }
            else
            {
                // direction may be -1 here; any value other than Down places the back quad on the
                // +2.0 side.
                float f = direction == PageMoveEvent.EBLPageMovedDown.ordinal() ? -2.0f : 2.0f ;

                // When no gesture is active, the back page is drawn only while a turn is pending.
                // Otherwise only the front page is visible.
                if ( pendingTurn )
                {
                    bmp=pageSource.getPageBitmap(null,pageIndex,1);

                    if ( bmp!=null )
                    {
                        /*
                         * the back image is drawn -2.0f or 2.0f
                         * away from the front image location.
                         */
                        if ( !backPage.uploaded )
                        {
                            backPage.upload(gl,bmp,pageIndex,pageSource);
                            setBackReady(true);
                        }

                        drawPageAt(gl,drawOffset+f);
                    }
                }
            }
        }

        // The animation step runs after drawing, so the offset changed here takes effect on the
        // next frame.
        updateAnimation();

        /*
         * no page move in progress
         */
        if ( direction == -1 )
        {
            /*
             * reset the front offset and swap the
             * quads after a committed turn
             */
            setBackReady(false);

            // setBackReady(false) above runs on every frame without a move, so the back quad
            // uploads its bitmap again when the next move draws it. Zeroing offset recenters the
            // front quad after any ended move, including a commit at ±2.0.
            offset=0.0f;

            // The quads are swapped only once direction has returned to -1. The quad that showed
            // pageIndex becomes the front. setBackReady(false) has already marked the old back
            // quad for re-upload.
            if ( swapPending )
            {
                final PageQuad temp = frontPage;

                frontPage = backPage;
                backPage = temp;
                // This negation always sets swapPending to false, because the branch runs only
                // when it is true.
                swapPending = !swapPending;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL11 gl, int width, int height)
    {
        Logger2.log();

        // A resize in the middle of a gesture drops it. The new quads start with no texture, so
        // the old offsets would not match them.
        if ( isAnimating() )
        {
            cancelled = dragging = flinging = pendingTurn = false;
            direction = -1;
        }

        // Both matrices are identity, so the quads' -1..1 coordinates fill this viewport.
        gl.glViewport(0, 0, width,height);

        // Both quads are rebuilt with mode 0 for the new size. Their uploaded flag starts false,
        // so the textures are uploaded again on the next draw.
        frontPage=null;
        frontPage=new PageQuad(width,height,0);

        backPage=null;
        backPage=new PageQuad(width,height,0);

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();

        // The size is recorded last; setFrontReady and setBackReady read it if they have to create
        // a quad.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * initGL sets initialized here, so onDrawFrame then skips its own init block.
     */
    @Override
    public void onSurfaceCreated(final GL11 gl)
    {
        Logger2.log();
        initGL(gl);
    }

    /**
     * Same state reset and quad rebuild as onSurfaceChanged, but with no GL call, and the size is
     * recorded before the quads are made.
     */
    @Override
    public void resize(final int width, int height)
    {
        this.viewWidth = width;
        this.viewHeight = height;

        if ( isAnimating() )
        {
            cancelled = dragging = flinging = pendingTurn = false;
            direction = -1;
        }

        frontPage=null;
        frontPage=new PageQuad(width,height,0);

        backPage=null;
        backPage=new PageQuad(width,height,0);
    }

    /**
     * Advances offset by 0.4 per call for a fling or a drag, and by a tenth of targetOffset per
     * call for a snap. It asks the listener to render again while motion continues. A fling runs
     * toward 0 and reports a cancel on arrival; a drag runs toward ±2.0, where onDrawFrame
     * commits.
     */
    public void updateAnimation()
    {
        boolean isComplete;

        if ( flinging )
        {
            if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
            {
                /*
                 * move the page back towards 0.0f
                 */
                offset += -0.2f*2.0f;

                // Offset is tested after the step in this branch. In the Up branch it is tested
                // before the step. Both paths then force offset to exactly 0.
                isComplete = (offset<=0.0f );

                // For a fling down from offset 1.0, the offset goes to 0.6, then 0.2, then -0.2,
                // which ends the fling on the third call.
                if ( isComplete )
                {
                    /*
                     * the swipe was cancelled
                     */
                    ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCancel);
                    // After a cancel the back page index is reset to 1, the same page as the
                    // front.
                    pageIndex=1;
                    // The offset is forced to 0 even after overshooting, as with -0.2, and render
                    // is requested so the recentered page is shown. pageChange above runs while
                    // flinging and direction still hold their old values.
                    offset=0.0f;
                    downX=0.0f;
                    direction = -1;
                    flinging = false;
                    pendingTurn = false;
                    moveSteps = 0;
                    ((PageTurnListener) listener).render();
                    return;
                }

                ((PageTurnListener) listener).render();
                return;
            }
            else
            if ( direction == PageMoveEvent.EBLPageMovedUp.ordinal() )
            {
                /*
                 * move the page back towards 0.0f
                 */
                isComplete = (offset+0.2f*2.0f)>=0.0f ;
                // For a fling up from -1.0, the offset goes to -0.6, then -0.2, and on the third
                // call the test sees 0.2 and ends the fling.
                offset += 0.2f*2.0f;

                // The step has already been applied, but the assignment below discards it.
                if ( isComplete )
                {
                    /*
                     * the swipe was cancelled
                     */
                    ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCancel);
                    pageIndex=1;
                    offset=0.0f;
                    downX=0.0f;
                    direction = -1;
                    flinging = false;
                    pendingTurn = false;
                    moveSteps = 0;
                    ((PageTurnListener) listener).render();
                    return;
                }

                ((PageTurnListener) listener).render();
                return;
            }

            /*
             * no direction: reset
             */
            offset=0.0f;
            // With no direction the fling simply stops; no cancel is reported and no render is
            // requested.
            downX=0.0f;
            direction = -1;
            flinging = false;
            pendingTurn = false;
            return;
        }
        else
        if ( dragging )
        {
            flinging = false;

            if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
            {
                // The offset is clamped to exactly 2.0 so that the equality check in onDrawFrame
                // fires. For example, from 1.8 the next step would give 2.2, which is clamped to
                // 2.0.
                if ( (offset+0.2f*2.0f)>=2.0f )
                {
                    offset = 2.0f;
                    ((PageTurnListener) listener).render();
                    return;
                }

                // From 0 the steps give 0.4, 0.8, 1.2, 1.6, and the fifth call clamps to 2.0.
                offset+=0.2f*2.0f;
                ((PageTurnListener) listener).render();
                return;
            }

            // Any direction other than Down, including -1, is treated as a move up here.
            if ((offset+-0.2f*2.0f)<=-2.0f )
            {
                offset = -2.0f;
                ((PageTurnListener) listener).render();
                return;
            }

            offset+=-0.2f*2.0f;
            ((PageTurnListener) listener).render();
            return;
        }
        else
        if ( snapping )
        {
            flinging = false;
            dragging = false;

            if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
            {
                // The step is a tenth of targetOffset, so a snap takes about ten frames. With
                // targetOffset 0 the offset never changes, but the equality still holds because
                // offset reaches 0 after one clamp.
                if (( offset+=0.1*targetOffset) >= targetOffset )
                {
                    offset = targetOffset;
                    ((PageTurnListener) listener).render();
                    return;
                }

                ((PageTurnListener) listener).render();
                return;
            }

            // In this branch targetOffset is 0 or negative, so the offset decreases, and reaching
            // or passing the target ends the snap.
            if (( offset+=0.1*targetOffset) <= targetOffset )
            {
                offset = targetOffset;
                ((PageTurnListener) listener).render();
                return;
            }

            ((PageTurnListener) listener).render();
            return;
        }

        // Reached only when no fling, drag or snap is active, and then no render is requested.
        Logger2.log();
    }

    /**
     * drawPageAt() draw the back page at horizontal offset f
     */
    public void drawPageAt(final GL11 gl,float f)
    {
        // Identity first, so f is measured from the center and not from the front quad's
        // translation.
        gl.glLoadIdentity();

        gl.glTranslatef(f,0.0f,0.0f);

        backPage.draw(gl);
    }

    /**
     * computeTargetOffset() determine the target offset
     * based on where the user stopped his drag-swipe
     */
    public void computeTargetOffset()
    {
        // t is the drag distance in pixels, and 2.0f/viewWidth converts pixels to view units; any
        // direction other than Down follows the Up rule.
        float t;

        if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal() )
        {
            /*
             * a drag to the left gives no offset.
             */
            t=touchX-downX;

            if ( t < 0 )
            {
                targetOffset=0.0f;
                return;
            }

            // With viewWidth 1080 and a drag of 270 pixels to the right, targetOffset is
            // 2/1080*270 = 0.5.
            targetOffset=2.0f/viewWidth * t;
        }
        else
        {
            /*
             * a drag to the right gives no offset.
             */
            t=touchX-downX;

            if ( t > 0 )
            {
                targetOffset=0.0f;
                return;
            }

            // On the same width, a drag of 540 pixels to the left gives -1.0.
            targetOffset=2.0f/viewWidth * t;
        }
    }

    public boolean isAnimating()
    {
        // direction != -1 alone counts as animating, even when every flag is false.
        return cancelled || flinging || dragging || pendingTurn || direction != -1;
    }

    /*
     * commitPageTurn()
     *
     * called when the drag reached -2.0f or 2.0f; commits the turn and notifies the listener
     */
    public void commitPageTurn()
    {
        // pageChange is called before the fields below are reset, so during that call direction
        // and dragging still describe the drag.
        Logger2.log();

        // Called from onDrawFrame while the front quad is being drawn. The quads are not swapped
        // here because both are still in use for the rest of this frame.
        downX=0.0f;
        /*
         * notify the listener of the committed turn
         */
        ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCommit);
        /*
         * the front- and back-quads are swapped at the end of the frame
         */
        swapPending = true;
        // The back quad asks for page 1 again unless pageIndex is changed before its next upload.
        pageIndex = 1;
        direction = -1;
        dragging = false;
        moveSteps = 0;
        pendingTurn = false;
    }

    /**
     * initGL() initialize and upload the front image
     */
    public void initGL(final GL11 gl)
    {
        // Page 1 is uploaded only when the source and both quads exist. Otherwise onDrawFrame
        // uploads it later when frontPage.uploaded is false.
        if ( null!=pageSource && null!=pageSource.getPageBitmap(null,1,1) && null!=frontPage && null!=backPage  )
        {
            if ( !frontPage.uploaded )
            {
                frontPage.upload(gl,pageSource.getPageBitmap(null,1,1),1,pageSource);
                setFrontReady(true);
            }
        }

        // Texturing and both client arrays are enabled here and never disabled anywhere in this
        // class.
        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        // Sets clockwise winding to match the strip order in PageQuad.
        gl.glFrontFace(GL11.GL_CW);
        gl.glShadeModel(GL11.GL_SMOOTH);
        /*
         * Set the background clear color to black with half alpha.
         */
        gl.glClearColor(0.0f,0.0f,0.0f,0.5f);
        /*
         * Set up the depth buffer.
         */
        gl.glClearDepthf(1.0f);
        // LEQUAL lets a fragment pass when its depth equals one already drawn in the same frame.
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        /*
         * We want nice perspective.
         */
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT,
                GL11.GL_NICEST);

        // Set only after all GL state above is configured.
        initialized = true;
    }

    /**
     * Creates the quad if it is missing, so the ready flag can be set before the first surface
     * change. A quad created here uses the current view size, which may still be 0.
     */
    public void setFrontReady(boolean b)
    {
        if ( null==this.frontPage )
        {
            this.frontPage = new PageQuad(viewWidth, viewHeight, 0);
        }

        this.frontPage.uploaded = b;
    }

    /**
     * Creates the back quad on demand, in the same way setFrontReady does for the front quad.
     */
    public void setBackReady(boolean b)
    {
        if ( null==this.backPage )
        {
            this.backPage = new PageQuad(viewWidth, viewHeight, 0);
        }

        this.backPage.uploaded = b;
    }

    /**
     * updateAnimation and commitPageTurn cast the inherited listener to PageTurnListener at every
     * call.
     */
    public PageCurlRenderer(final PageTurnListener l)
    {
        super(l);
    }
}
