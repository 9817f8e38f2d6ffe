/*
 * Declares two no-argument callbacks, onInit and onRelease, for implementers.
 */
package app.gl.render;

public interface RenderLifecycle {
    void onInit();

    void onRelease();
}
