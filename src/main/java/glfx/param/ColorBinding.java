/*
 * Converts a ColorParam's integer channels to floats by dividing by 255 and uploads them as a vec4
 * uniform. For example, 128 becomes about 0.502. reset repeats the conversion after the parameter
 * changes.
 */
package glfx.param;

import android.opengl.GLES20;

public class ColorBinding extends UniformTextureBinding {

    public final ColorParam color;
    public float alpha = 0f;
    public float red   = 0f;
    public float green = 0f;
    public float blue  = 0f;

    public ColorBinding(ColorParam color, String uniformName) {
        super(uniformName);
        this.color  = color;
        alpha   = color.getAlpha() / 255f;
        red     = color.getRed()   / 255f;
        green   = color.getGreen() / 255f;
        blue    = color.getBlue()  / 255f;
    }

    @Override
    public void reset() {
        alpha   = color.getAlpha() / 255f;
        red     = color.getRed()   / 255f;
        green   = color.getGreen() / 255f;
        blue    = color.getBlue()  / 255f;
    }

    @Override
    public void bindToProgram(int program) {
        int location = GLES20.glGetUniformLocation(program, uniformName);
        // The parameter stores alpha first, but the upload order is red, green, blue, alpha,
        // matching a shader's RGBA vec4.
        GLES20.glUniform4f(location, red, green, blue, alpha);
    }

    @Override
    public void createTexture(boolean useMipmap) {
    }

    @Override
    public void release() {
    }
}
