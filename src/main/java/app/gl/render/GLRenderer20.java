package app.gl.render;

import glfx.param.OesTexturePool;

/**
 * Renders into a SurfaceTexture, sized to the render size; the path for OpenGL ES 2.0 devices.
 */
public class GLRenderer20 extends GLRenderThread {

    public GLRenderer20(OesTexturePool oesPool) {
        super(oesPool, "GLRenderer20");
    }
}
