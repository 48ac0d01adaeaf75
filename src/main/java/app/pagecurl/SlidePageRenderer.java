/*
 * Renders a horizontal page slide with OpenGL ES 1.x: the current page is drawn in place and,
 * during a move, a neighbouring page is drawn over it at a horizontal offset that steps by 0.5
 * each frame until it is pinned at zero. Pages come from the bitmap provider by index: 1 is drawn
 * as the current page, and 0 and 2 are its neighbours. Each page goes into one of two PageQuad
 * objects built in mode 1. When the offset reaches zero the renderer reports a commit to the
 * listener, stops animating and clears both uploaded flags. Size changes rebuild both quads and
 * reset the animation.
 */
package app.pagecurl;

import app.display.Logger2;

import render.BaseRenderer;

import javax.microedition.khronos.opengles.GL11;

public final class SlidePageRenderer extends BaseRenderer
{
    /*
     * 0 = moving down, 1 = moving up, 2 = no page move
     */
    public int direction;
    /**
     * When this is 2 the neighbour indices swap: moving down shows page 2 instead of 0, and moving
     * up shows 0 instead of 2.
     */
    public int pendingPage;
    public int viewWidth;
    public int viewHeight;
    /**
     * Horizontal shift of the next page in clip units; the quads span -1..1, so 2.0 or -2.0 puts
     * the next page fully off one side.
     */
    public float offset;
    public boolean animating;

    public PageBitmapProvider pageSource;

    public PageQuad currentPage;
    public PageQuad nextPage;

    public boolean initialized;
    public boolean released;
    /**
     * While set, the next page is not drawn, but the offset still advances and the commit still
     * fires.
     */
    public boolean turnPending;

    @Override
    public synchronized void onDrawFrame(final GL11 gl)
    {
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        if ( released )
        {
            Logger2.log();
            Logger2.log();
            return;
        }

        if ( !initialized )
        {
            initGL(gl);
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glMatrixMode(GL11.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        if ( null == this.pageSource )
        {
            return;
        }

        // Nothing past the clear is drawn until page 1 exists and both quads have been built by
        // onSurfaceChanged or resize.
        if (null== pageSource.getPageBitmap(null,1,1) || null == currentPage || null == nextPage )
        {
            return;
        }

        if ( animating )
        {
            // Any direction other than down, including the idle value 2, lowers the offset by 0.5;
            // example: 1.0 becomes 0.5 and asks for another render, then 0.0 fails the > 0 test
            // and is pinned.
            if ( direction != PageMoveEvent.EBLPageMovedDown.ordinal())
            {
                offset+=-0.1f *5.0f;

                if ( offset > 0.0f )
                {
                    ((PageTurnListener) listener).render();
                }
                else
                {
                    // Pinning to exactly zero lets the completion checks below compare with 0.0f,
                    // even after an overshoot such as 0.2 to -0.3.
                    offset = 0.0f;
                }
            }
            else
            {
                // Moving down raises a negative offset by 0.5, e.g. -1.0 to -0.5 and then 0.0.
                offset+=0.1f *5.0f;

                if ( offset < 0.0f )
                {
                    ((PageTurnListener) listener).render();
                }
                else
                {
                    offset = 0.0f;
                }
            }
        }

        /*
         * draw the current page at 0,0
         */
        gl.glLoadIdentity();

        if ( !currentPage.uploaded )
        {
            currentPage.upload(gl,pageSource.getPageBitmap(null,1,1),1, pageSource);
        }

        gl.glTranslatef(0.0f,0.0f,0.0f);
        currentPage.draw(gl);

        // Breaking out of this labelled block skips drawing the next page and leaves both uploaded
        // flags unchanged when the neighbour's bitmap is missing.
        drawNext:
        if ( !turnPending && animating )
        {
            /*
             * draw the next page sliding
             * in at the current offset
             */
            if ( pendingPage == 2 )
            {
                // With pendingPage 2, moving down uses page 2 and moving up uses page 0, the
                // reverse of the branch below.
                if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal())
                {
                    if ( null== this.pageSource.getPageBitmap(null,2,1) )
                    {
                        break drawNext;
                    }

                    if ( !nextPage.uploaded )
                    {
                        nextPage.upload(gl, this.pageSource.getPageBitmap(null, 2, 1), 2, this.pageSource);
                    }
                }
                else
                {
                    if ( null== this.pageSource.getPageBitmap(null,0,1) )
                    {
                        break drawNext;
                    }

                    if ( !nextPage.uploaded )
                    {
                        nextPage.upload(gl, this.pageSource.getPageBitmap(null, 0, 1), 0, this.pageSource);
                    }
                }
            }
            else
            if ( direction == PageMoveEvent.EBLPageMovedDown.ordinal())
            {
                if ( null== this.pageSource.getPageBitmap(null,0,1) )
                {
                    break drawNext;
                }

                if ( !nextPage.uploaded )
                {
                    nextPage.upload(gl, this.pageSource.getPageBitmap(null, 0, 1), 0, this.pageSource);
                }
            }
            else
            {
                if ( null== this.pageSource.getPageBitmap(null,2,1) )
                {
                    break drawNext;
                }

                if ( !nextPage.uploaded )
                {
                    nextPage.upload(gl, this.pageSource.getPageBitmap(null, 2, 1), 2, this.pageSource);
                }
            }

            gl.glLoadIdentity();
            // The next page is drawn after the current one at the same depth z = 0, and the
            // GL_LEQUAL depth test lets it cover the current page where they overlap.
            gl.glTranslatef(offset ,0.0f,0.0f);
            nextPage.draw(gl);

            // Marking both quads uploaded keeps their textures for the rest of the slide instead
            // of making new ones each frame.
            nextPage.uploaded = true;
            currentPage.uploaded = true;
        }

        /*
         * determine if the turn is complete
         */
        if ( animating && direction == PageMoveEvent.EBLPageMovedUp.ordinal())
        {
            // The commit fires in the same frame that pinned the offset to zero, after the next
            // page was drawn in place.
            if ( 0.0f == offset )
            {
                direction = 2;
                Logger2.log();

                offset = 0.0f;

                ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCommit);

                animating = false;

                // Clearing the flags makes the next frame call upload again for page 1 and the
                // neighbour.
                nextPage.uploaded = false;
                currentPage.uploaded = false;
            }
        }
        else
        if ( animating && direction == PageMoveEvent.EBLPageMovedDown.ordinal())
        {
            if ( 0.0f == offset )
            {
                direction = 2;
                Logger2.log();

                offset = 0.0f;

                ((PageTurnListener) listener).pageChange(PageMoveEvent.EBLPageMovedCommit);

                animating = false;

                nextPage.uploaded = false;
                currentPage.uploaded = false;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL11 gl, int width, int height)
    {
        Logger2.log();

        // The viewport is set before the size check, so it applies even when the quads are kept.
        gl.glViewport(0, 0, width,height);

        // The rebuild is skipped only when both dimensions already match, so a change in either axis
        // rebuilds the quads.
        if ( this.viewWidth == width && this.viewHeight == height )
        {
            return;
        }

        // A height of zero would make the texture scale 0/0, so it is raised to 1 before the quads
        // are built.
        if ( height <= 0 )
        {
            height = 1;
        }

        animating = false;
        direction = 2;
        turnPending = false;

        currentPage=null;
        // The quads take the view size as their image size; e.g. 720 by 1280 rounds to 1024 by
        // 2048, giving texture scales 0.703125 and 0.625.
        currentPage=new PageQuad(width,height,1);

        nextPage=null;
        nextPage=new PageQuad(width,height,1);

        currentPage.uploaded = false;
        nextPage.uploaded = false;

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Stored last, so the next call's equality check compares against the size the quads were
        // built for.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void onSurfaceCreated(final GL11 gl)
    {
        initGL(gl);
    }

    @Override
    public void resize(final int width,final int height)
    {
        // Unlike onSurfaceChanged, this makes no GL calls and rebuilds the quads even when the
        // size has not changed.
        this.viewWidth = width;
        this.viewHeight = height;

        animating = false;
        direction = 2;
        turnPending = false;

        currentPage=null;
        currentPage=new PageQuad(width,height,1);

        nextPage=null;
        nextPage=new PageQuad(width,height,1);

        currentPage.uploaded = false;
        nextPage.uploaded = false;
    }

    /**
     * initGL() initialize and upload the front image
     */
    public void initGL(final GL11 gl)
    {
        // Uploads page 1 only once a provider, its page 1 and both quads exist; otherwise
        // onDrawFrame uploads it when the flag is clear.
        if ( null!=pageSource && null!=pageSource.getPageBitmap(null,1,1) && null!=currentPage && null!=nextPage  )
        {
            currentPage.upload(gl,pageSource.getPageBitmap(null,1,1),1,pageSource);
        }

        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glShadeModel(GL11.GL_SMOOTH);
        /*
         * Set the background clear color to black with half alpha.
         */
        gl.glClearColor(0.0f,0.0f,0.0f,0.5f);
        /*
         * Set up the depth buffer.
         */
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        /*
         * We want nice perspective.
         */
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT,
                GL11.GL_NICEST);

        initialized = true;
    }

    public SlidePageRenderer(final PageTurnListener l)
    {
        super(l);
    }
}
