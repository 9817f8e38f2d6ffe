/*
 * Copies the four edges of a BoundingBoxParam and uploads them as one vec4 uniform. reset re-reads
 * the edges, so it must follow applyProgress for animated values to reach the shader.
 */
package glfx.param;

import android.opengl.GLES20;

public class BoundingBoxBinding extends UniformTextureBinding {

    public final BoundingBoxParam box;
    public float top   = 0f;
    public float right = 0f;
    public float bottom= 0f;
    public float left  = 0f;

    public BoundingBoxBinding(BoundingBoxParam box, String uniformName) {
        super(uniformName);
        this.box = box;
        this.top    = box.getTop();
        this.right  = box.getRight();
        this.bottom = box.getBottom();
        this.left   = box.getLeft();
    }

    @Override
    public void reset() {
        this.top    = box.getTop();
        this.right  = box.getRight();
        this.bottom = box.getBottom();
        this.left   = box.getLeft();
    }

    @Override
    public void bindToProgram(int program) {
        int location = GLES20.glGetUniformLocation(program, uniformName);
        // Components go out as bottom, right, top, left, so the shader sees x=bottom, y=right,
        // z=top, w=left. This differs from the BoundingBox constructor order.
        GLES20.glUniform4f(location, this.bottom, this.right, this.top, this.left);
    }

    @Override
    public void createTexture(boolean useMipmap) {
    }

    @Override
    public void release() {
    }
}
