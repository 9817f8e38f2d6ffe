package app.media.render;

import app.gl.render.GLRenderObj;

/**
 * Draws one frame into the given renderer at the given time.
 */
public interface FrameDrawer {

    /**
     * Draws a frame.
     *
     * @param width    render surface width
     * @param height   render surface height
     * @param renderer render target
     * @param time     current time
     */
    void draw(int width, int height, GLRenderObj renderer, float time);
}
