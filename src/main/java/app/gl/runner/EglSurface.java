/*
 * Builds an EGL pbuffer surface in one fixed order: get the default display, initialize it, pick
 * an RGBA8888 ES2 pbuffer config, create the context, create the surface and make both current.
 * The Builder only gathers size and label; all EGL work happens in the constructor, so the thread
 * that calls build() is the one that owns the context. release() undoes the steps in reverse.
 */
package app.gl.runner;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An off-screen (pbuffer) EGL surface with its own OpenGL ES 2.0 context, current on the thread
 * that built it.
 */
public class EglSurface {

    public final int width;
    public final int height;
    public final String label;
    public EGLDisplay display;
    public EGLContext context;
    public android.opengl.EGLSurface surface;

    public static Builder newBuilder(int width, int height) {
        return new Builder(width, height);
    }

    public static class Builder {
        public final int width;
        public final int height;
        /**
         * Used only in the failure messages.
         */
        public String label = "";

        public Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public EglSurface build() {
            return new EglSurface(this);
        }
    }

    public EglSurface(Builder builder) {
        width = builder.width;
        height = builder.height;
        label = builder.label;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Major version goes into index 0, minor into index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed for " + label);
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is asked for; a count of 0 means none matched.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("eglChooseConfig failed for " + label);
        }
        // EGL_NO_CONTEXT means this context shares no objects with another.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer has the builder's width and height.
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Binds the context to the calling thread; the result is not checked.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(display, surface);
    }

    public void release() {
        // The context is released from the thread before the surface and context are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
