/*
 * Sends an IntParam's value to a shader as an int uniform through glUniform1i.
 */
package glfx.param;

import android.opengl.GLES20;

public class IntUniform extends UniformTextureBinding {

    public int value;
    public int range;
    public int offset;

    public final IntParam param;

    public IntUniform(IntParam param, String uniformName) {
        super(uniformName);
        this.param = param;
        // All three are copied here, but reset refreshes only value, so range and offset keep the
        // numbers they had when the uniform was built.
        this.value = param.getValue();
        this.range = param.getRange();
        this.offset = param.getOffset();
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
        this.value = param.getValue();
    }

    @Override
    public void release() {
    }
}
