/*
 * Wraps a FrameRenderer as RenderCallbacks: each call is forwarded, with null in place of the GL10
 * and config arguments, so the renderer must not use them. The surface argument is dropped.
 * onDestroy frees the renderer's resources.
 */
package app.gl.runner;

import app.player.surface.FrameGLView;

/**
 * Lets a GLSurfaceView-style renderer run on a GlRunner.
 */
public final class GlRendererAdapters {

    private GlRendererAdapters() {
    }

    public static RenderCallbacks adapt(final FrameGLView.FrameRenderer renderer) {
        return new RenderCallbacks() {
            @Override
            public void onSurfaceCreated(EglSurface surface) {
                renderer.onSurfaceCreated(null, null);
            }

            @Override
            public void onChanged(EglSurface surface, int width, int height) {
                renderer.onSurfaceChanged(null, width, height);
            }

            @Override
            public void onDrawFrame(EglSurface surface) {
                renderer.onDrawFrame(null);
            }

            // Nothing is done after a frame is swapped.
            @Override
            public void onCreate(EglSurface surface) {
            }

            @Override
            public void onDestroy(EglSurface surface) {
                renderer.releaseResources();
            }
        };
    }
}
