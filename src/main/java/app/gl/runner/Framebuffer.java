/*
 * Binds a framebuffer for a scope: construction records GL_FRAMEBUFFER_BINDING and binds the id,
 * and close rebinds whatever framebuffer was bound before.
 */
package app.gl.runner;

import android.opengl.GLES20;

/**
 * 作用：绑定 Framebuffer，并在 close 时恢复之前的绑定。
 */
public final class Framebuffer extends GlResource {

    public Framebuffer(int id) {
        this(id, GLES20.GL_FRAMEBUFFER, GLES20.GL_FRAMEBUFFER_BINDING);
    }

    @Override
    public int queryBinding() {
        int[] buffer = new int[1];
        GLES20.glGetIntegerv(bindingQuery, buffer, 0);
        return buffer[0];
    }

    public Framebuffer(int id, int target, int bindingQuery) {
        super(id, target, bindingQuery);
    }

    @Override
    public void bind(int id) {
        GLES20.glBindFramebuffer(target, id);
    }
}
