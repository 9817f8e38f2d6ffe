/*
 * Renders an effect that splits the view into a grid of square tiles, each with its own random
 * drift offset and threshold, and animates them with a single progress uniform. prepare must run
 * before drawRenderObj. It derives the tile size from the view size, rebuilds the vertex, offset,
 * texture-coordinate, threshold and index buffers through ConstructPolygons when that size
 * changes, and turns the clip time into mfMoveProgress. drawRenderObj then binds the target
 * framebuffer and textures, uploads the matrices and progress, points the shader attributes at the
 * prebuilt client-side buffers, and draws every tile as two indexed triangles.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Blizzard extends GLRenderObject {
    /**
     * Uploaded as u_MoveProgress. prepare folds it so it is 0 at both ends of the clip and peaks
     * near the middle.
     */
    public float mfMoveProgress;

    public FloatBuffer mPositionBuffer, mPositionOffsetBuffer;
    public FloatBuffer mTxCoordBuffer;
    public FloatBuffer mThresholdBuffer;
    public ShortBuffer mIndicesBuffer;
    /**
     * Per tile there are four corners of two floats each (8 floats) for positions, offsets and
     * texture coordinates, plus six indices and four thresholds. The Buffer fields hold
     * native-order direct copies of these arrays for GL.
     */
    public float[] mPosition, mPositionOffset;
    public float[] mTxCoord;
    public short[] mIndices;
    public float[] mThreshold;
    /**
     * Starts at 0, so the first prepare always builds the grid, because its computed size is at
     * least 1.
     */
    public int m_nBlockSize = 0;
    /**
     * Tile count. drawRenderObj draws six indices per tile.
     */
    public int m_uPolygonCount = 0;

    public Blizzard(Map<String, Object> params)
    {
        super(params);

        // Two planes with identical crop bounds are added to the base class's shape list.
        // drawRenderObj itself draws only the tile buffers.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
        builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
    }

    /**
     * Builds the tile grid for the current m_nBlockSize and view size. It fills the CPU arrays
     * tile by tile in row-major order, builds the index list, then copies everything into the
     * direct buffers that drawRenderObj reads.
     */
    private void ConstructPolygons()
    {
        // Adding size-1 before dividing gives ceiling division, so a partial tile still covers the
        // right and bottom edges.
        int uRow = mViewHeight + m_nBlockSize - 1;
        int uColumn = mViewWidth + m_nBlockSize - 1;

        uRow = uRow / m_nBlockSize;
        uColumn = uColumn / m_nBlockSize;

        m_uPolygonCount = uRow * uColumn;

        // Keep every vertex addressable by an unsigned short index.
        while ((m_uPolygonCount * 4) > 65535) {
            // Doubling the tile size roughly quarters the tile count. For example, 1080x1080 with
            // size 6 gives 180x180 tiles and 129600 vertices, so the size becomes 12 and the grid
            // becomes 90x90 with 32400 vertices.
            m_nBlockSize *= 2;

            uRow = mViewHeight + m_nBlockSize - 1;
            uColumn = mViewWidth + m_nBlockSize - 1;

            uRow = uRow / m_nBlockSize;
            uColumn = uColumn / m_nBlockSize;

            m_uPolygonCount = uRow * uColumn;
        }

        mPosition = new float[m_uPolygonCount * 8];
        mPositionOffset = new float[m_uPolygonCount * 8];
        mTxCoord = new float[m_uPolygonCount * 8];
        mIndices = new short[m_uPolygonCount * 6];
        mThreshold = new float[m_uPolygonCount * 4];

        // Direct buffers in native byte order let GL read vertex data from client memory: 4 bytes
        // per float, 2 per short.
        mPositionBuffer = ByteBuffer.allocateDirect(mPosition.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionOffsetBuffer = ByteBuffer.allocateDirect(mPositionOffset.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTxCoordBuffer = ByteBuffer.allocateDirect(mTxCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mIndicesBuffer = ByteBuffer.allocateDirect(mIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mThresholdBuffer = ByteBuffer.allocateDirect(mThreshold.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Tile size as a fraction of the view, in texture units.
        float fTexWidth = (float) m_nBlockSize / (float) mViewWidth;
        float fTexHeight = (float) m_nBlockSize / (float) mViewHeight;

        int i, j, k, n;
        float fLeft, fTop, fRight, fBottom;
        float fLeftTop, fRightTop, fRightBottom, fLeftBottom;
        float fVelX, fVelY, fVel;
        float fMiddle, fHalf, fLen, fLenY;

        // A fixed seed makes every rebuild produce the same random layout for a given grid size.
        Random rand = new Random(20150729L);

        for (i = 0, k = 0, n = 0; i < uRow; i++) {
            for (j = 0; j < uColumn; j++, k += 8, n += 4) {
                // Per-tile random value in [0,1), written to all four corners as the threshold
                // attribute.
                fVel = (float) (rand.nextDouble());

                // Random split point in pixels, within [-0.25, 0.25) of the view width, truncated
                // toward zero. fHalf is the column's distance from the middle column: tiles above
                // the split drift negative, tiles below drift positive, and a tile exactly on it
                // stays put.
                fLen = (int) ((0.5f * (float) rand.nextDouble() - 0.25f) * (float) mViewWidth);
                fMiddle = uColumn / 2;
                fHalf = j - fMiddle;
                if (fHalf > fLen) {
                    // The magnitude is scaled by the distance from the split point to the matching
                    // view edge, fLen + width/2 on the negative side and width/2 - fLen on the
                    // positive side.
                    fVelX = -1.0f * (float) (rand.nextDouble()) * (fLen + mViewWidth / 2);
                } else if (fHalf < fLen) {
                    fVelX = 1.0f * (float) (rand.nextDouble()) * (mViewWidth / 2 - fLen);
                } else {
                    fVelX = 0f;
                }
                // Converts pixels to clip-space units, where the full width spans 2. For example,
                // width 640, fLen 0 and a random value of 0.5 on the positive branch give 160 px,
                // which becomes 0.5.
                fVelX = 2.0f * fVelX / mViewWidth;

                // The same rule applies vertically with rows and the view height.
                fLenY = (int) ((0.5f * (float) rand.nextDouble() - 0.25f) * mViewHeight);
                fMiddle = uRow / 2;
                fHalf = i - fMiddle;
                if (fHalf > fLenY) {
                    fVelY = -1.0f * (float) (rand.nextDouble()) * (fLenY + mViewHeight / 2);
                } else if (fHalf < fLenY) {
                    fVelY = 1.0f * (float) (rand.nextDouble()) * (mViewHeight / 2 - fLenY);
                } else {
                    fVelY = 0f;
                }
                fVelY = 2.0f * fVelY / mViewHeight;

                // Texture coordinates of the tile edges. The last row and column can extend past 1
                // when the view size is not a multiple of the tile size.
                fLeft = (float) j * fTexWidth;
                fTop = (float) i * fTexHeight;
                fRight = (float) (j + 1) * fTexWidth;
                fBottom = (float) (i + 1) * fTexHeight;

                // Maps texture space to clip space with x = -1 + 2u and y = 1 - 2v, so row 0 lands
                // at the top. Despite their names, fLeftBottom holds the top edge's y and
                // fRightBottom holds the bottom edge's y.
                fLeftTop = -1.0f + 2.0f * fLeft;
                fRightTop = -1.0f + 2.0f * fRight;
                fRightBottom = 1.0f - 2.0f * fBottom;
                fLeftBottom = 1.0f - 2.0f * fTop;

                // Corners go top-left, top-right, bottom-right, bottom-left, in the same order as
                // the texture coordinates below.
                mPosition[0 + k] = fLeftTop;          mPosition[1 + k] = fLeftBottom;
                mPosition[2 + k] = fRightTop;         mPosition[3 + k] = fLeftBottom;
                mPosition[4 + k] = fRightTop;         mPosition[5 + k] = fRightBottom;
                mPosition[6 + k] = fLeftTop;          mPosition[7 + k] = fRightBottom;

                // Every corner of a tile gets the same offset pair.
                mPositionOffset[0 + k] = fVelX;        mPositionOffset[1 + k] = fVelY;
                mPositionOffset[2 + k] = fVelX;        mPositionOffset[3 + k] = fVelY;
                mPositionOffset[4 + k] = fVelX;        mPositionOffset[5 + k] = fVelY;
                mPositionOffset[6 + k] = fVelX;        mPositionOffset[7 + k] = fVelY;

                mTxCoord[0 + k] = fLeft;              mTxCoord[1 + k] = fTop;
                mTxCoord[2 + k] = fRight;             mTxCoord[3 + k] = fTop;
                mTxCoord[4 + k] = fRight;             mTxCoord[5 + k] = fBottom;
                mTxCoord[6 + k] = fLeft;              mTxCoord[7 + k] = fBottom;

                mThreshold[0 + n] = fVel;
                mThreshold[1 + n] = fVel;
                mThreshold[2 + n] = fVel;
                mThreshold[3 + n] = fVel;
            }
        }

        // Two triangles per tile, (0,1,2) and (2,3,0) relative to its first vertex. Values above
        // 32767 become negative shorts but are read as unsigned by GL_UNSIGNED_SHORT.
        for (i = 0, k = 0; i < m_uPolygonCount; i++, k += 6) {
            mIndices[0 + k] = (short) (i * 4);
            mIndices[1 + k] = (short) (i * 4 + 1);
            mIndices[2 + k] = (short) (i * 4 + 2);
            mIndices[3 + k] = (short) (i * 4 + 2);
            mIndices[4 + k] = (short) (i * 4 + 3);
            mIndices[5 + k] = (short) (i * 4);
        }

        // put advances each buffer's position, which drawRenderObj resets before use.
        mPositionBuffer.position(0);
        mPositionBuffer.put(mPosition, 0, mPosition.length);

        mPositionOffsetBuffer.position(0);
        mPositionOffsetBuffer.put(mPositionOffset, 0, mPositionOffset.length);

        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(mTxCoord, 0, mTxCoord.length);

        mIndicesBuffer.position(0);
        mIndicesBuffer.put(mIndices, 0, mIndices.length);

        mThresholdBuffer.position(0);
        mThresholdBuffer.put(mThreshold, 0, mThreshold.length);

    }

    /**
     * Draws all tiles with the current program. It relies on prepare having built the buffers and
     * set mfMoveProgress.
     */
    @Override
    public void drawRenderObj(Map<String, Object> params) {
        boolean bRenderToFBO = (boolean) params.get("renderToFBO");
        String[] oesNameList = (String[]) params.get("oesNameList");
        int[] oesTexIDList = (int[]) params.get("oesTexIDList");
        String[] fboNameList = (String[]) params.get("fboNameList");
        int[] fboTexIDList = (int[]) params.get("fboTexIDList");
        float[] projectionMatrix = (float[]) params.get("projectionMatrix");
        float[] viewMatrix = (float[]) params.get("viewMatrix");
        String renderMode = (String) params.get("renderMode");

        // All drawing is skipped while mProgramObject is -1.
        if (mProgramObject != -1) {
            // renderMode must be non-null. FBO output is cleared to opaque black first, screen
            // output binds the primary framebuffer, and any other mode keeps the current binding.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            //Search all handlers, and process them here.
            Iterator<UniformTextureBinding> iter = mHandlerMap.keySet().iterator();
            while (iter.hasNext()) {
                UniformTextureBinding handler = iter.next();
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Names and texture IDs pair by index. Extra entries in the longer list are ignored.
            for (int index = 0; index < oesNameList.length && index < oesTexIDList.length; index++) {
                attachOESTex(mProgramObject, oesNameList[index], oesTexIDList[index]);
            }

            for (int index = 0; index < fboNameList.length && index < fboTexIDList.length; index++) {
                attach2DTex(mProgramObject, fboNameList[index], fboTexIDList[index]);
            }

            int uniformHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(uniformHandle, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            uniformHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(uniformHandle, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            uniformHandle = GLES20.glGetUniformLocation(mProgramObject, "u_MoveProgress");
            GLES20.glUniform1f(uniformHandle, mfMoveProgress);

            int positionHandle = GLES20.glGetAttribLocation(mProgramObject, "a_position");
            // Reset to 0 because glVertexAttribPointer reads from the buffer's current position.
            mPositionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);

            int positionOffsetHandle = GLES20.glGetAttribLocation(mProgramObject, "a_positionOffset");
            mPositionOffsetBuffer.position(0);
            GLES20.glVertexAttribPointer(positionOffsetHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionOffsetBuffer);
            GLES20.glEnableVertexAttribArray(positionOffsetHandle);

            int txCoordHandle = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
            mTxCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(txCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
            GLES20.glEnableVertexAttribArray(txCoordHandle);

            // One float per vertex, hence size 1.
            int thresholdHandle = GLES20.glGetAttribLocation(mProgramObject, "a_Threshold");
            mThresholdBuffer.position(0);
            GLES20.glVertexAttribPointer(thresholdHandle, 1, GLES20.GL_FLOAT, false, 0,
                    mThresholdBuffer);
            GLES20.glEnableVertexAttribArray(thresholdHandle);

            mIndicesBuffer.position(0);
            // Six indices per tile, read from the index buffer that ConstructPolygons filled.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_uPolygonCount * 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        }
    }

    /**
     * Runs the base preparation, rebuilds the grid when the tile size changes, and computes
     * mfMoveProgress from the clip timing.
     */
    @Override
    public void prepare(Map<String, Object> params) {
        super.prepare(params);

        int nBlockSize;
        // The tile size grows with the larger view side. For example, 1920 gives 12 px, and
        // anything under 160 gives 0, which is clamped to 1.
        nBlockSize = (((Math.max(mViewWidth, mViewHeight) * 2) / 320));
        if(nBlockSize<1)
            nBlockSize = 1;

        if(m_nBlockSize != nBlockSize)
        {
            m_nBlockSize = nBlockSize;
            ConstructPolygons();
        }

        // Each key must be present, since unboxing a null throws NullPointerException.
        long currentTime = (Long) params.get("startTime");
        long endTime = (Long) params.get("endTime");
        long time = (Long) params.get("timeUs");
        float progressStart = (Float) params.get("progressStart");
        float progressEnd = (Float) params.get("progressEnd");

        // Linear clip progress, then mapped into [progressStart, progressEnd]. For example, start
        // 0, end 1000000 and time 250000 with a range of 0..1 give 0.25.
        mfMoveProgress = (float) (time - currentTime) / (float) (endTime - currentTime);
        mfMoveProgress = (float) progressStart + mfMoveProgress * (progressEnd - progressStart);
        // If the percentage parameter exists, its offset and range rescale the value again.
        FloatParam paramObj = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if(paramObj!=null)
            mfMoveProgress = (float) paramObj.getOffset() + mfMoveProgress * (float) paramObj.getRange();

        float fTemp = mfMoveProgress;
        // Inside (0.3, 0.7) the value is eased. Below 0.5 it becomes p - 2.4(p-0.3)^2, so 0.4
        // gives 0.376 and values near 0.5 approach 0.404. The upper half mirrors this around 0.5,
        // so 0.6 gives 0.624.
        if(fTemp>0.3f && fTemp<0.7f){
            if(fTemp<0.5f){
                mfMoveProgress = fTemp - 2.4f*(fTemp - 0.3f)*(fTemp - 0.3f);
            }else {
                fTemp = 1.0f - fTemp;
                mfMoveProgress = fTemp - 2.4f*(fTemp - 0.3f)*(fTemp - 0.3f);
                mfMoveProgress = 1.0f - mfMoveProgress;
            }
        }

        // Folds around 0.5 into a rise and fall: 0 at p=0 and p=1, and 1 at p=0.5. For example,
        // 0.376 and 0.624 both give 0.752.
        float fSource = 0.5f - Math.abs(mfMoveProgress - 0.5f);
        mfMoveProgress = 2.0f * fSource;
    }
}
