/*
 * Forwards each GLSurfaceView renderer callback to an optional BaseRenderer, casting the GL10
 * handle to GL11, and records the latest surface size.
 */
package app.pagecurl;

import android.opengl.GLSurfaceView;

import render.BaseRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class RenderDelegate implements GLSurfaceView.Renderer {
    /**
     * While null, the callbacks do nothing beyond recording the size.
     */
    public BaseRenderer curlRenderer;
    public int viewWidth;
    public int viewHeight;

    public final void onDrawFrame(GL10 gl) {
        // The GL11 cast throws ClassCastException if the context lacks GL11.
        if (curlRenderer != null)
            curlRenderer.drawFrame((GL11) gl);
    }

    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored before the null check, so size stays current without a renderer.
        this.viewWidth = width;
        this.viewHeight = height;
        if (curlRenderer != null)
            curlRenderer.surfaceChanged((GL11) gl, width, height);
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig eglconfig) {
        if (curlRenderer != null)
            curlRenderer.surfaceCreated((GL11) gl);
    }
}
