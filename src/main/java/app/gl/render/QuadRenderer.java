/*
 * Holds one quad's vertex positions (four floats each) and texture coordinates (two floats each)
 * in direct native-order float buffers, which are the form GLES20 attribute pointers read. The
 * shared INSTANCE expects callers to fill vertices, originalVertices, texCoords and verticesCount
 * before initBuffers and drawing. modifyVertices bakes a matrix into the vertex data.
 * drawWithMatrix instead uploads transformMatrix as the u_MMatrix uniform, with an optional Y flip
 * for FBO targets, then binds both attributes and draws a triangle strip.
 */
package app.gl.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class QuadRenderer {

    public static final String TAG = "z";
    public static final QuadRenderer INSTANCE = new QuadRenderer();
    /**
     * -1 marks the count as unset, and drawWithMatrix refuses to draw until a non-negative count
     * is assigned.
     */
    public Integer verticesCount = -1;
    public float[] originalVertices;
    public float[] vertices;
    public float[] texCoords;
    public float[] transformMatrix = new float[16];
    public float[] flipMatrix = new float[16];
    public FloatBuffer vertexBuffer = null;
    public FloatBuffer texCoordBuffer = null;

    /**
     * Each float takes 4 bytes, so 4 vertices of 4 floats need 16 floats and 64 bytes. The
     * position is reset to 0 so GL reads from the start.
     */
    public final void initBuffers() {
        logFormat("init", new Object[0]);
        if (this.vertexBuffer != null) {
            ((Buffer) this.vertexBuffer).clear();
        }
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(this.vertices)).position(0);
        if (this.texCoordBuffer != null) {
            ((Buffer) this.texCoordBuffer).clear();
        }
        this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer.put(this.texCoords)).position(0);
        Matrix.setIdentityM(this.transformMatrix, 0);
        Matrix.setIdentityM(this.flipMatrix, 0);
        // Element 5 of a column-major 4x4 is the Y scale, so flipMatrix mirrors Y.
        this.flipMatrix[5] = -1.0f;
    }

    /**
     * Transforms in place, so successive calls compound; resetVertices restores the starting
     * positions.
     */
    public void modifyVertices(float[] matrix) {
        logFormat("modifyVerticesData[ 0~ 3]: %f, %f, %f, %f", Float.valueOf(matrix[0]), Float.valueOf(matrix[1]), Float.valueOf(matrix[2]), Float.valueOf(matrix[3]));
        logFormat("modifyVerticesData[ 4~ 7]: %f, %f, %f, %f", Float.valueOf(matrix[4]), Float.valueOf(matrix[5]), Float.valueOf(matrix[6]), Float.valueOf(matrix[7]));
        logFormat("modifyVerticesData[ 8~11]: %f, %f, %f, %f", Float.valueOf(matrix[8]), Float.valueOf(matrix[9]), Float.valueOf(matrix[10]), Float.valueOf(matrix[11]));
        logFormat("modifyVerticesData[12~15]: %f, %f, %f, %f", Float.valueOf(matrix[12]), Float.valueOf(matrix[13]), Float.valueOf(matrix[14]), Float.valueOf(matrix[15]));
        transformVertices(matrix, this.vertices, this.vertexBuffer);
    }

    public void resetVertices() {
        logFormat("resetVerticesData", new Object[0]);
        // Only the array is restored; vertexBuffer keeps its old contents until transformVertices
        // or initBuffers rewrites it.
        System.arraycopy(this.originalVertices, 0, this.vertices, 0, this.originalVertices.length);
    }

    public void applyTransform(float[] matrix) {
        logFormat("applyTransformMatrix[ 0~ 3]: %f, %f, %f, %f", Float.valueOf(matrix[0]), Float.valueOf(matrix[1]), Float.valueOf(matrix[2]), Float.valueOf(matrix[3]));
        logFormat("applyTransformMatrix[ 4~ 7]: %f, %f, %f, %f", Float.valueOf(matrix[4]), Float.valueOf(matrix[5]), Float.valueOf(matrix[6]), Float.valueOf(matrix[7]));
        logFormat("applyTransformMatrix[ 8~11]: %f, %f, %f, %f", Float.valueOf(matrix[8]), Float.valueOf(matrix[9]), Float.valueOf(matrix[10]), Float.valueOf(matrix[11]));
        logFormat("applyTransformMatrix[12~15]: %f, %f, %f, %f", Float.valueOf(matrix[12]), Float.valueOf(matrix[13]), Float.valueOf(matrix[14]), Float.valueOf(matrix[15]));
        // Copies matrix.length floats into a 16-float array, so a matrix longer than 16 throws.
        System.arraycopy(matrix, 0, this.transformMatrix, 0, matrix.length);
    }

    public final void transformVertices(float[] matrix, float[] vertices, FloatBuffer vertexBuffer) {
        if (vertexBuffer == null) {
            Log.e(TAG, "buffer is null");
            return;
        }
        float[] result = new float[4];
        for (int i = 0; i < this.verticesCount.intValue(); i++) {
            // Each vertex is read as a 4-float vector at offset i*4, and the product goes through
            // the temporary result array before being copied back over the source.
            Matrix.multiplyMV(result, 0, matrix, 0, vertices, i * 4);
            System.arraycopy(result, 0, vertices, i * 4, 4);
        }
        ((Buffer) vertexBuffer).clear();
        ((Buffer) vertexBuffer.put(vertices)).position(0);
    }

    public void drawWithMatrix(int program, boolean renderToFBO) {
        if (this.verticesCount.intValue() < 0) {
            Log.e(TAG, "draw: invalid VerticesCount");
            return;
        }
        float[] mMatrix = new float[16];
        Matrix.setIdentityM(mMatrix, 0);
        int mMatrixLoc = GLES20.glGetUniformLocation(program, "u_MMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // mMatrix becomes transformMatrix, and for FBO targets flipMatrix times transformMatrix,
        // so the flip is applied after the transform.
        Matrix.multiplyMM(mMatrix, 0, this.transformMatrix, 0, mMatrix, 0);
        if (renderToFBO) {
            Matrix.multiplyMM(mMatrix, 0, this.flipMatrix, 0, mMatrix, 0);
        }
        GLES20.glUniformMatrix4fv(mMatrixLoc, 1, false, mMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv", new Object[0]);
        bindAttributes(program);
    }

    /**
     * Positions use four components and texture coordinates two; with 4 vertices the strip draws
     * two triangles. This method does not check verticesCount itself.
     */
    public void bindAttributes(int program) {
        int texCoordLoc = GLES20.glGetAttribLocation(program, "a_texCoords");
        GLRenderThread.checkGlError("glGetAttribLocation", new Object[0]);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLRenderThread.checkGlError("glVertexAttribPointer", new Object[0]);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLRenderThread.checkGlError("glEnableVertexAttribArray", new Object[0]);
        int pos = GLES20.glGetAttribLocation(program, "a_position");
        GLRenderThread.checkGlError("glGetAttribLocation", new Object[0]);
        GLES20.glVertexAttribPointer(pos, 4, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLRenderThread.checkGlError("glVertexAttribPointer", new Object[0]);
        GLES20.glEnableVertexAttribArray(pos);
        GLRenderThread.checkGlError("glEnableVertexAttribArray", new Object[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.verticesCount.intValue());
        GLRenderThread.checkGlError("glDrawArrays", new Object[0]);
    }

    // Logging is disabled.
    public static void logFormat(String format, Object... args) {
    }
}

/*
渲染的数据
1,提供了顶点,UV的管理功能
2,提供了渲染操作
 */
