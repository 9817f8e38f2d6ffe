/*
 * Holds one shape's vertex and texture-coordinate arrays, copies them into native-order direct
 * FloatBuffers for OpenGL ES 2.0, and draws them as a triangle strip. Positions are four floats
 * per vertex, matching the size-4 a_position binding and the stride of 4 in transformM; texture
 * coordinates are two floats per vertex. A subclass fills the data arrays and mVerticesCount, then
 * calls init to build the buffers and matrices. modifyVerticesData transforms the vertex array in
 * place and rewrites its buffer, and resetVerticesData copies the saved originals back. draw
 * uploads the model matrix, flipped in Y when asked, then binds attributes and issues the draw
 * call.
 */
package com.torletro.cesar.glrenderer;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLShape {

    private static final String TAG = "GLShape";
    private static final boolean DEBUG_LOG = false;
    private static void debugLog(String msg) {}

    /**
     * Built without init, so mVerticesCount stays -1 and draw logs an error and returns without
     * touching GL state.
     */
    public static final GLShape INVALID_SHAPE = new GLShape();

    //  for verticesCount check
    protected Integer mVerticesCount = -1;
    //  for model matrix
    protected float[] mModelMatrix = new float[16];
    /**
     * Set by init to identity with element 5 at -1, which negates Y when multiplied in.
     */
    protected float[] mRevYMatrix = new float[16];
    //  float arrays for data
    protected float[] mVerticesData;
    protected float[] mTexCoordsData;
    /**
     * resetVerticesData copies this into mVerticesData, so it must be no longer than
     * mVerticesData.
     */
    protected float[] mOriVerticesData;
    //  FloatBuffers for floatArray
    protected FloatBuffer mVertices = null;
    protected FloatBuffer mTexCoords = null;

    //  is visible or not, default is true for visible
    protected boolean m_bVisible = true;

    protected GLShape(){}

    /**
     * mVerticesData and mTexCoordsData must be set before this runs. Each array is copied into a
     * new direct buffer and rewound to position 0, so GL reads from the first float.
     */
    protected final void init() {
        debugLog("init");

        //  set vertexArray to FloatBuffer
        if(mVertices != null) mVertices.clear();
        // Four bytes per float; native byte order lets GL read the floats directly.
        mVertices = ByteBuffer.allocateDirect(mVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(mVerticesData).position(0);

        if(mTexCoords != null) mTexCoords.clear();
        mTexCoords = ByteBuffer.allocateDirect(mTexCoordsData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoords.put(mTexCoordsData).position(0);

        // Load the identity matrix into the model
        Matrix.setIdentityM(mModelMatrix,0);
        Matrix.setIdentityM(mRevYMatrix,0);
        // Note: OpenGL matrix is column-major, so this is to flip Y by change sign of scaleY.
        mRevYMatrix[5] = -1;
    }

    public void setVisible(boolean visible) { m_bVisible = visible; }
    public boolean isVisible() { return m_bVisible; }

    public void applyTransformMatrix(float[] matrix) {
        String strLog = "applyTransformMatrix[0~3]:" + matrix[0] + ", " + matrix[1] + ", " + matrix[2] + ", " + matrix[3];
        debugLog(strLog);
        strLog = "applyTransformMatrix[4~7]:" + matrix[4] + ", " + matrix[5] + ", " + matrix[6] + ", " + matrix[7];
        debugLog(strLog);
        strLog = "applyTransformMatrix[8~11]:" + matrix[8] + ", " + matrix[9] + ", " + matrix[10] + ", " + matrix[11];
        debugLog(strLog);
        strLog = "applyTransformMatrix[12~15]:" + matrix[12] + ", " + matrix[13] + ", " + matrix[14] + ", " + matrix[15];
        debugLog(strLog);

        // matrix must be exactly 16 floats: the log lines read indices 0 to 15, and the copy
        // writes matrix.length entries into the 16-entry model matrix.
        System.arraycopy(matrix, 0, mModelMatrix, 0, matrix.length);
    }

    public void modifyVerticesData(float[] matrix) {
        String strLog = "modifyVerticesData[0~3]:" + matrix[0] + ", " + matrix[1] + ", " + matrix[2] + ", " + matrix[3];
        debugLog(strLog);
        strLog = "modifyVerticesData[4~7]:" + matrix[4] + ", " + matrix[5] + ", " + matrix[6] + ", " + matrix[7];
        debugLog(strLog);
        strLog = "modifyVerticesData[8~11]:" + matrix[8] + ", " + matrix[9] + ", " + matrix[10] + ", " + matrix[11];
        debugLog(strLog);
        strLog = "modifyVerticesData[12~15]:" + matrix[12] + ", " + matrix[13] + ", " + matrix[14] + ", " + matrix[15];
        debugLog(strLog);

        // The vertex array itself is overwritten, so repeated calls compound. Only
        // resetVerticesData returns to the original data.
        transformM(matrix, mVerticesData, mVertices);
    }

    /**
     * Multiplies each four-float vertex at offsets i*4 by matrix, then rewrites buf from the whole
     * array. For mVerticesCount 4 the offsets are 0, 4, 8 and 12, so vec needs at least 16 floats.
     * When buf is null it returns before the loop, leaving vec unchanged.
     */
    private void transformM(float[] matrix, float[] vec, FloatBuffer buf) {
        if (buf == null) {
            Log.e(TAG, "buffer is null");
            return;
        }
        for(int i = 0; i < mVerticesCount; ++i) {
            Matrix.multiplyMV(vec, i * 4, matrix, 0, vec, i * 4);
        }

        // clear resets position and limit, put writes the full array, and position(0) rewinds it
        // for glVertexAttribPointer.
        buf.clear();
        buf.put(vec).position(0);
    }

    public void resetVerticesData() {
        debugLog("resetVerticesData");
        // Only the float array is restored. mVertices keeps the transformed data until transformM
        // or init writes it again.
        System.arraycopy(mOriVerticesData, 0, mVerticesData, 0, mOriVerticesData.length);
    }

    public void draw(int program, boolean enableMMatrix) {
        if (!m_bVisible) {
            return;
        }
        // Check verticesCount
        if(mVerticesCount < 0) {
            Log.e(TAG, "draw: invalid VerticesCount");
            return;
        }

        // A fresh identity each call keeps the Y flip out of mModelMatrix, so the flip never
        // accumulates across frames.
        float[] mMatrix = new float[16];
        Matrix.setIdentityM(mMatrix, 0);

        //  ========================
        //  "glUniformMatrix4fv" call
        //  ========================

        // Apply a model matrix to rotate a shape
        int mil = GLES20.glGetUniformLocation(program, "u_MMatrix");
        GLRenderer.checkGlError("glGetUniformLocation");

        Matrix.multiplyMM(mMatrix, 0, mModelMatrix, 0, mMatrix, 0);

        // Flip Y when requested
        if(enableMMatrix) {
            // Multiplying on the left applies the flip after the model transform. A point the
            // model places at y 0.5 ends up at y -0.5.
            Matrix.multiplyMM(mMatrix, 0, mRevYMatrix, 0, mMatrix, 0);
        }

        // Copy the modelview matrix into the shader.
        GLES20.glUniformMatrix4fv(mil, 1, false, mMatrix, 0);
        GLRenderer.checkGlError("glUniformMatrix4fv");

        //  ========================
        //  "glVertexAttribPointer" call
        //  ========================
        setupGLAttributeAndDraw(program);
    }

    /**
     * The program must declare a_texCoords and a_position; both locations are looked up by name on
     * every draw. Stride 0 means tightly packed data. GL_TRIANGLE_STRIP with 4 vertices gives 2
     * triangles, enough for a quad.
     */
    protected void setupGLAttributeAndDraw(int program){
        // Bind texture coordinates data
        int texCoordsLoc = GLES20.glGetAttribLocation(program, "a_texCoords");
        GLRenderer.checkGlError("glGetAttribLocation");

        GLES20.glVertexAttribPointer(texCoordsLoc, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLRenderer.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(texCoordsLoc);
        GLRenderer.checkGlError("glEnableVertexAttribArray");

        int posLoc = GLES20.glGetAttribLocation(program, "a_position");
        GLRenderer.checkGlError("glGetAttribLocation");

        GLES20.glVertexAttribPointer(posLoc, 4, GLES20.GL_FLOAT, false, 0, mVertices);
        GLRenderer.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(posLoc);
        GLRenderer.checkGlError("glEnableVertexAttribArray");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVerticesCount);
        GLRenderer.checkGlError("glDrawArrays");
    }
}
