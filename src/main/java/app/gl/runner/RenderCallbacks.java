package app.gl.runner;

/**
 * Renderer calls made by GlRunner on its GL thread, each with the current EGL surface.
 */
public interface RenderCallbacks {
    void onSurfaceCreated(EglSurface surface);

    void onChanged(EglSurface surface, int width, int height);

    void onDrawFrame(EglSurface surface);

    /** After a frame has been swapped. */
    void onCreate(EglSurface surface);

    /** Before the surface is released. */
    void onDestroy(EglSurface surface);
}
