/*
 * Sends a PositionParam's x and y to a shader as a vec2 uniform through glUniform2f.
 */
package glfx.param;

import android.opengl.GLES20;

public class Vec2Uniform extends UniformTextureBinding {

    public float valueX;
    public float valueY;

    public final PositionParam param;

    public Vec2Uniform(PositionParam param, String uniformName) {
        super(uniformName);
        this.param = param;
        // Both coordinates are copied here and again only in reset, so position changes from
        // applyProgress reach the shader only after reset is called.
        valueX = param.getX();
        valueY = param.getY();
    }

    @Override
    public void createTexture(boolean usingMipMap) {

    }

    @Override
    public void bindToProgram(int programId) {
        final int uniformLocation = GLES20.glGetUniformLocation(programId, uniformName);
        GLES20.glUniform2f(uniformLocation, valueX, valueY);
    }

    @Override
    public void reset() {
        valueX = param.getX();
        valueY = param.getY();
    }

    @Override
    public void release() {

    }
}
