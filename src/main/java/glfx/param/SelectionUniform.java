/*
 * Sends a SelectionParam's selected index to a shader as an int uniform; the shader receives the
 * index, not the option string.
 */
package glfx.param;

import android.opengl.GLES20;

public class SelectionUniform extends UniformTextureBinding {

    public int value;

    public final SelectionParam param;

    public SelectionUniform(SelectionParam param, String uniformName) {
        super(uniformName);
        this.param = param;
        // The index is captured here and refreshed only by reset, so later keyframe steps reach
        // the shader only after reset.
        this.value = param.getSelectedIndex();
    }

    @Override
    public void createTexture(boolean usingMipMap) {

    }

    @Override
    public void bindToProgram(int programId) {
        final int uniformLocation = GLES20.glGetUniformLocation(programId, uniformName);
        GLES20.glUniform1i(uniformLocation, value);
    }

    @Override
    public void reset() {
        this.value = param.getSelectedIndex();
    }

    @Override
    public void release() {

    }
}
