package app.gl.render;

import android.opengl.EGLExt;

import glfx.param.OesTexturePool;

/**
 * Renders into a Surface (a view's or an encoder's input surface). The frame's presentation time
 * goes to the surface with each swap while it is enabled.
 */
public class GLRenderer extends GLRenderThread {

    public GLRenderer(OesTexturePool oesPool) {
        this(oesPool, "GLRenderer");
    }

    public GLRenderer(OesTexturePool oesPool, String name) {
        super(oesPool, name);
    }

    @Override
    public void applyPresentationTime(long timeNs) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeNs);
    }
}
