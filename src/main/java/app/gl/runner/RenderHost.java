package app.gl.runner;

/**
 * What a renderer may ask of the thread that drives it.
 */
public interface RenderHost {
    void requestDraw();

    void post(Runnable r);
}
