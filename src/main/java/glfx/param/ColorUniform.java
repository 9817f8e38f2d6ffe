/*
 * Sends a ColorParam2 color to a shader as a vec4 uniform, scaling each 0–255 channel to a float
 * by dividing by 255 (255 becomes 1.0, and 128 about 0.502).
 */
package glfx.param;

import android.opengl.GLES20;

public class ColorUniform extends UniformTextureBinding {

    public float alpha;
    public float red;
    public float green;
    public float blue;

    public final ColorParam2 param;

    public ColorUniform(ColorParam2 param, String uniformName) {
        super(uniformName);
        this.param = param;
        // The channels are captured here and refreshed only by reset, so later param changes reach
        // the shader only after reset.
        alpha = param.getAlpha() / 255f;
        red = param.getRed() / 255f;
        green = param.getGreen() / 255f;
        blue = param.getBlue() / 255f;
    }

    @Override
    public void createTexture(boolean usingMipMap) {

    }

    @Override
    public void bindToProgram(int programId) {
        final int uniformLocation = GLES20.glGetUniformLocation(programId, uniformName);
        // The param lists alpha first, but the vec4 goes out in red, green, blue, alpha order.
        GLES20.glUniform4f(uniformLocation, red, green, blue, alpha);
    }

    @Override
    public void reset() {
        alpha = param.getAlpha() / 255f;
        red = param.getRed() / 255f;
        green = param.getGreen() / 255f;
        blue = param.getBlue() / 255f;
    }

    @Override
    public void release() {

    }
}
