/*
 * Lets a FrameRenderer free its GL resources on the GL thread. When given one, the view registers
 * itself as the GLSurfaceView renderer and forwards surface-created, surface-changed and draw
 * calls to it. On pause or surface destruction it queues a ReleaseTask with queueEvent. The
 * surfaceReady flag, set on surface creation and cleared under the view's lock, limits this to one
 * release per created surface. Any other renderer is passed straight to GLSurfaceView and never
 * gets a release call.
 */
package app.player.surface;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class FrameGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public static interface FrameRenderer extends GLSurfaceView.Renderer {
        void releaseResources();
    }

    private final Runnable releaseTask = new ReleaseTask(this);
    private FrameRenderer renderer;
    private boolean surfaceReady;

    public FrameGLView(Context context) {
        super(context);
    }

    public FrameRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        if (renderer instanceof FrameRenderer) {
            this.renderer = (FrameRenderer) renderer;
            super.setRenderer(this);
        } else {
            this.renderer = null;
            super.setRenderer(renderer);
        }
    }

    private void requestRelease() {
        synchronized (this) {
            if (!surfaceReady) return;
            surfaceReady = false;
        }
        if (renderer != null) queueEvent(releaseTask);
    }

    @Override
    public void onPause() {
        // The release is queued before the superclass call, so it is already pending when the view
        // pauses.
        requestRelease();
        super.onPause();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        requestRelease();
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (renderer != null) renderer.onDrawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderer != null) renderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (this) {
            surfaceReady = true;
        }
        if (renderer != null) renderer.onSurfaceCreated(gl, config);
    }
}
