/*
 * Gives every page-turn effect one fixed set of entry points and routes each to a group of empty
 * hooks, so an effect overrides only the names it uses. The entry points are final, so the call
 * order is the same for every effect, and a hook with no override does nothing. The constructor
 * stores the same view in both fields.
 */
package render;

import javax.microedition.khronos.opengles.GL11;

/**
 * Base of the page-turn effect renderers in app.pagecurl. RenderDelegate hands the GL surface's
 * callbacks to drawFrame, surfaceChanged and surfaceCreated; each effect overrides the hooks under
 * the names it uses (step or onDrawFrame, resize or onSurfaceChanged, onSurfaceCreated, and for a
 * view size change onViewSizeChanged, onSizeChanged or resize). The view the effect is made for is
 * both its listener (render and page-change requests) and its drawing surface.
 */
public abstract class BaseRenderer {
    public Object listener;
    public Object surface;

    public BaseRenderer(Object view) {
        this.listener = view;
        this.surface = view;
    }

    public final void drawFrame(GL11 gl) {
        // Both draw hooks run every frame, step first, so an effect that overrides both sees
        // step's changes in onDrawFrame.
        step(gl);
        onDrawFrame(gl);
    }

    public final void surfaceChanged(GL11 gl, int width, int height) {
        resize(gl, width, height);
        onSurfaceChanged(gl, width, height);
    }

    /** A view size change, handed to whichever size hook the effect overrides. */
    public final void setSize(int width, int height) {
        // All three size hooks are called on every change, in this order, so an effect that
        // overrides several gets each call.
        onViewSizeChanged(width, height);
        onSizeChanged(width, height);
        resize(width, height);
    }

    public final void surfaceCreated(GL11 gl) {
        onSurfaceCreated(gl);
    }

    public void step(GL11 gl) {
    }

    public void onDrawFrame(GL11 gl) {
    }

    public void resize(GL11 gl, int width, int height) {
    }

    public void onSurfaceChanged(GL11 gl, int width, int height) {
    }

    public void onSurfaceCreated(GL11 gl) {
    }

    public void onViewSizeChanged(int width, int height) {
    }

    public void onSizeChanged(int width, int height) {
    }

    public void resize(int width, int height) {
    }
}
