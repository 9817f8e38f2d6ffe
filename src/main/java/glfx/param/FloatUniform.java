/*
 * Feeds a FloatParam's value to a shader as one float uniform; value is captured when the uniform
 * is built and refreshed only by reset.
 */
package glfx.param;

import android.opengl.GLES20;

public class FloatUniform extends UniformTextureBinding {

    public float value;

    public final FloatParam param;

    public FloatUniform(FloatParam param, String uniformName) {
        super(uniformName);
        this.param = param;
        this.value = param.getValue();
    }

    @Override
    public void createTexture(boolean usingMipMap) {

    }

    @Override
    public void bindToProgram(int programId) {
        // The location is looked up on every bind; a name the program lacks gives -1, and GLES
        // ignores glUniform calls at -1.
        final int uniformLocation = GLES20.glGetUniformLocation(programId, uniformName);
        GLES20.glUniform1f(uniformLocation, value);
    }

    @Override
    public void reset() {
        this.value = param.getValue();
    }

    @Override
    public void release() {
    }
}
