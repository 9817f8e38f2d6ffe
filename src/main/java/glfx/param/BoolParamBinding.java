/*
 * Snapshots a BoolParam's value as 1 or 0 and uploads it as a float uniform. reset must run after
 * the parameter changes, or the old snapshot is bound.
 */
package glfx.param;

import android.opengl.GLES20;

public class BoolParamBinding extends UniformTextureBinding {

    public final BoolParam param;
    public float value;

    public BoolParamBinding(BoolParam param, String uniformName) {
        super(uniformName);
        this.param = param;
        this.value = param.getValue() ? 1f : 0f;
    }

    @Override
    public void reset() {
        this.value = param.getValue() ? 1f : 0f;
    }

    @Override
    public void bindToProgram(int program) {
        // The location is looked up on every bind, so one binding serves any program, which must
        // already be in use.
        int location = GLES20.glGetUniformLocation(program, uniformName);
        GLES20.glUniform1f(location, value);
    }

    @Override
    public void createTexture(boolean useMipmap) {
    }

    @Override
    public void release() {
    }
}
