/*
 * Binds a 2D texture for a scope: construction records GL_TEXTURE_BINDING_2D and binds the id, and
 * close rebinds the earlier texture on the active texture unit.
 */
package app.gl.runner;

import android.opengl.GLES20;

/**
 * 作用：绑定 2D 纹理，并在 close 时恢复之前的绑定。
 */
public final class Texture2D extends GlResource {

    public Texture2D(int id) {
        this(id, GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_BINDING_2D);
    }

    @Override
    public int queryBinding() {
        int[] buffer = new int[1];
        GLES20.glGetIntegerv(bindingQuery, buffer, 0);
        return buffer[0];
    }

    public Texture2D(int id, int target, int bindingQuery) {
        super(id, target, bindingQuery);
    }

    @Override
    public void bind(int id) {
        GLES20.glBindTexture(target, id);
    }
}
