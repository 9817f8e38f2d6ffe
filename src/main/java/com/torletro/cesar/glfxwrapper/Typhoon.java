/*
 * Splits the view into a nine-column grid of blocks that spin, speed away in a chosen direction
 * and recede, each starting at its own point in the effect. init must run first: it lays out the
 * grid, gives each block a start and a rotation axis, fixes the camera and fills the vertex,
 * texture-coordinate and index buffers. prepare turns the current time into per-block rotation and
 * offsets. drawRenderObj then draws one full-view quad with u_TxIndex 1, followed by every block
 * as a small quad with u_TxIndex 0, its own model matrix and its own slice of the texture.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;
import java.util.Random;

public class Typhoon extends GLRenderObject {
    /**
     * Indexed [row][column]: YBlockCount rows of XBlockCount blocks, built in init and given
     * motion values in prepare.
     */
    public BlockInfo[][] mBlockInfo;

    public FloatBuffer mPositionBuffer, mPositionBuffer2;
    public FloatBuffer mTxCoordBuffer, mTxCoordBuffer2;
    public ShortBuffer mIndicesBuffer;

    public final int XBlockCount = 9;
    public int YBlockCount;
    /**
     * Share of overall progress that one block needs to finish its motion; mBlockSpeed is its
     * reciprocal, 2 for 0.5.
     */
    public float mBlockDuration = 0.5f;
    public float mBlockSpeed;
    public float mRatio;

    public float[] mLocalProjectionMatrix = new float[16];
    public float[] localViewMatrix = new float[16];

    public Typhoon(Map<String, Object> inputResource) {
        super(inputResource);
    }

    @Override
    public void init(Map<String, Object> currentInputMap) {
        super.init(currentInputMap);

        mRatio = (float) mViewWidth / (float) mViewHeight;
        // Rows are chosen so blocks stay near square, with integer division truncating: a 1920 by
        // 1080 view gives 9720 / 1920 = 5 rows, so 45 blocks.
        YBlockCount = (9 * mViewHeight) / mViewWidth;

        int blockTotal = XBlockCount * YBlockCount;
        mBlockSpeed = 1.0f / mBlockDuration;
        // Start slots are spaced so the latest start plus one block duration ends exactly at
        // progress 1: with 45 blocks, timeStep is 0.5 / 44 ≈ 0.01136, and the last slot starts at
        // 44 × 0.01136 = 0.5.
        float timeStep = (1.0f - mBlockDuration) / (blockTotal - 1);

        // The view spans x from -mRatio to mRatio and y from -1 to 1, and each start is the centre
        // of the top-left cell. With a ratio of 16/9, stepX ≈ 0.395 and start_x ≈ -1.580.
        float stepX = (2.0f * mRatio) / (float) XBlockCount;
        float stepY = 2.0f / (float) YBlockCount;
        float start_x = -mRatio + (stepX / 2);
        float start_y = 1.0f - (stepY / 2);

        // use random position for this fx.
        Random random = new Random(20160106l);
        // A fixed seed gives the same sequence on every init, so blocks always start in the same
        // order.
        mBlockInfo = new BlockInfo[YBlockCount][];
        for (int y = 0; y < YBlockCount; ++y) {
            mBlockInfo[y] = new BlockInfo[XBlockCount];
            for (int x = 0; x < XBlockCount; ++x) {
                mBlockInfo[y][x] = new BlockInfo();
                mBlockInfo[y][x].positionX = start_x + stepX * x;
                mBlockInfo[y][x].positionY = start_y - stepY * y;

                // use random position for this fx.
                mBlockInfo[y][x].startProgress =
                        (int) ((float) random.nextDouble() * 1000.0f) % blockTotal;
                // The random value becomes a slot index from 0 to blockTotal - 1, and blocks may
                // share a slot. For example, 0.7312 gives 731 % 45 = 11, and 11 × 0.01136 ≈ 0.125.
                mBlockInfo[y][x].startProgress *= timeStep;

                // For k = (x + y) % 3, exactly one axis component is 0 and the other two are 1,
                // cycling along diagonals: block (0,0) turns about (0,1,1) and block (1,0) about
                // (1,1,0).
                mBlockInfo[y][x].axisX = (x + y) % 3 != 0 ? 1.0f : 0.0f;
                mBlockInfo[y][x].axisY = (x + y + 1) % 3 != 0 ? 1.0f : 0.0f;
                mBlockInfo[y][x].axisZ = (x + y + 2) % 3 != 0 ? 1.0f : 0.0f;
            }
        }

        final float near = 4.0f;
        final float far = 10.0f;
        final float scale = 0.8f;
        // The camera sits at z = 5, so at the z = 0 plane the visible half-height is 0.8 × 5 / 4 =
        // 1.0 and the half-width is mRatio. The full-view quad therefore exactly fills the output.
        Matrix.frustumM(mLocalProjectionMatrix, 0,
                -mRatio * scale, mRatio * scale, -scale, scale, near, far);

        Matrix.setLookAtM(localViewMatrix, 0,
                0.0f, 0.0f, far / 2.0f,
                0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f);

        if (mPositionBuffer != null) {
            mPositionBuffer = null;
        }

        if (mPositionBuffer2 != null) {
            mPositionBuffer2 = null;
        }

        // Corners run top-left, bottom-left, bottom-right, top-right, matching txCoords, so
        // texture v = 0 lies at the top.
        float[] vertPosition = {
                -mRatio, 1.0f, 0.0f,
                -mRatio, -1.0f, 0.0f,
                mRatio, -1.0f, 0.0f,
                mRatio, 1.0f, 0.0f,
        };

        mPositionBuffer = ByteBuffer.allocateDirect(vertPosition.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionBuffer.position(0);
        mPositionBuffer.put(vertPosition, 0, vertPosition.length);

        // One block-sized quad centred on the origin, reused for every block and placed by its
        // model matrix.
        float[] vertPosition2 = {
                -stepX / 2.0f, stepY / 2.0f, 0.0f,
                -stepX / 2.0f, -stepY / 2.0f, 0.0f,
                stepX / 2.0f, -stepY / 2.0f, 0.0f,
                stepX / 2.0f, stepY / 2.0f, 0.0f,
        };

        mPositionBuffer2 = ByteBuffer.allocateDirect(vertPosition2.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPositionBuffer2.position(0);
        mPositionBuffer2.put(vertPosition2, 0, vertPosition2.length);

        if (mTxCoordBuffer != null) {
            mTxCoordBuffer = null;
        }
        if (mTxCoordBuffer2 != null) {
            mTxCoordBuffer2 = null;
        }

        float[] txCoords =
                {
                        0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 1.0f,
                        1.0f, 0.0f
                };

        mTxCoordBuffer = ByteBuffer.allocateDirect(txCoords.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(txCoords, 0, txCoords.length);

        int i_tx = 0;
        // Eight floats per block, in the same corner order as the quads. Block (x, y) samples u
        // from x/9 to (x+1)/9 and v from y/YBlockCount to (y+1)/YBlockCount, so row 0, placed at
        // the top, reads the top of the texture.
        float[] txCoords2 = new float[XBlockCount * YBlockCount * 8];
        for (int y = 0; y < YBlockCount; ++y) {
            for (int x = 0; x < XBlockCount; ++x) {
                txCoords2[i_tx++] = (float) x / XBlockCount;
                txCoords2[i_tx++] = (float) y / YBlockCount;
                txCoords2[i_tx++] = (float) x / XBlockCount;
                txCoords2[i_tx++] = (float) (y + 1) / YBlockCount;
                txCoords2[i_tx++] = (float) (x + 1) / XBlockCount;
                txCoords2[i_tx++] = (float) (y + 1) / YBlockCount;
                txCoords2[i_tx++] = (float) (x + 1) / XBlockCount;
                txCoords2[i_tx++] = (float) y / YBlockCount;
            }
        }

        mTxCoordBuffer2 = ByteBuffer.allocateDirect(txCoords2.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTxCoordBuffer2.position(0);
        mTxCoordBuffer2.put(txCoords2, 0, txCoords2.length);

        if (mIndicesBuffer != null) {
            mIndicesBuffer = null;
        }

        // Two triangles covering corners 0-1-2 and 2-3-0, shared by the full quad and every block
        // quad.
        short[] indicesData = {0, 1, 2, 2, 3, 0};
        mIndicesBuffer = ByteBuffer.allocateDirect(indicesData.length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        mIndicesBuffer.position(0);
        mIndicesBuffer.put(indicesData, 0, indicesData.length);
    }

    @Override
    public void prepare(Map<String, Object> currentInputMap) {
        super.prepare(currentInputMap);

        long startTime = (long) currentInputMap.get("startTime");
        long endTime = (long) currentInputMap.get("endTime");
        long timeUS = (long) currentInputMap.get("timeUs");

        float startProgress = (float) currentInputMap.get("progressStart");
        float endProgress = (float) currentInputMap.get("progressEnd");

        float axisY, axisX;

        // Index 0 moves blocks up (+Y), 1 down, 2 left, and any other index right.
        SelectionParam selection = (SelectionParam) mGLFX.getParameter("IDS_Tr_Param_Direction_Name;Up;Down;Left;Right");
        int direction = selection.getSelectedIndex();
        if (direction == 0) {
            axisX = 0;
            axisY = 1;
        } else if (direction == 1) {
            axisX = 0;
            axisY = -1;
        } else if (direction == 2) {
            axisX = -1;
            axisY = 0;
        } else {
            axisX = 1;
            axisY = 0;
        }

        // Maps time linearly into the progress window. For example, start 0, end 1,000,000 µs,
        // time 250,000 µs and a window of 0 to 1 give 0.25.
        float progress =
                ((float) (timeUS - startTime) / (endTime - startTime)) * (endProgress - startProgress)
                        + startProgress;

        FloatParam percentage = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        // Block values change only when this parameter exists; otherwise they keep whatever the
        // last prepare or the constructor left.
        if (percentage != null) {
            progress = progress * percentage.getRange() + percentage.getOffset();

            for (int y = 0; y < YBlockCount; ++y) {
                for (int x = 0; x < XBlockCount; ++x) {
                    // Local progress is clamped to 0..1. With progress 0.4, start 0.125 and speed
                    // 2, it is (0.275) × 2 = 0.55, giving a 198° turn and offsetZ ≈ -0.454. A
                    // block that has not started stays still, and a finished one ends a full turn
                    // round.
                    float progress2 = Math.max(0, Math.min(1.0f,
                            (progress - mBlockInfo[y][x].startProgress) * mBlockSpeed));

                    mBlockInfo[y][x].rotate = 360 * progress2;
                    // Squaring makes the movement accelerate. At the end a block is shifted 3
                    // units vertically or 3·mRatio horizontally, well beyond the visible
                    // half-extent.
                    mBlockInfo[y][x].offsetX = (progress2 * progress2) * axisX * 3 * mRatio;
                    mBlockInfo[y][x].offsetY = (progress2 * progress2) * axisY * 3;
                    mBlockInfo[y][x].offsetZ = (progress2 * progress2) * -1.5f;
                }
            }
        }
    }

    @Override
    public void drawRenderObj(Map<String, Object> currentInputMap) {
        boolean renderToFBO = (boolean) currentInputMap.get("renderToFBO");
        String[] eglImageNameList = (String[]) currentInputMap.get("oesNameList");
        int[] eglImageTexIDList = (int[]) currentInputMap.get("oesTexIDList");

        String[] fboNameList = (String[]) currentInputMap.get("fboNameList");
        int[] fboTexIDList = (int[]) currentInputMap.get("fboTexIDList");

        String renderMode = (String) currentInputMap.get("renderMode");

        // Nothing is drawn until a program exists. Render modes other than these two draw into
        // whatever framebuffer is bound, without clearing.
        if (mProgramObject != -1) {
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }

            GLRenderThread.setActiveCount(0);

            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            // Bind texture.
            for (UniformTextureBinding uniformTex : mHandlerMap.keySet()) {
                uniformTex.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Each loop stops at the shorter of its name and texture-ID arrays, so extra entries
            // in either are ignored.
            for (int nameIndex = 0; nameIndex < eglImageNameList.length && nameIndex < eglImageTexIDList.length; nameIndex++) {
                attachOESTex(mProgramObject, eglImageNameList[nameIndex], eglImageTexIDList[nameIndex]);
            }

            for (int nameIndex = 0; nameIndex < fboNameList.length && nameIndex < fboTexIDList.length; nameIndex++) {
                attach2DTex(mProgramObject, fboNameList[nameIndex], fboTexIDList[nameIndex]);
            }

            int mHMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(mHMatrixHandle, 1, false, mLocalProjectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            mHMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(mHMatrixHandle, 1, false, localViewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int mPositionHandle, mTexCoordHandle, mTxIndexHandle, mUFlip, mModelMatrix;
            mTxIndexHandle = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
            mPositionHandle = GLES20.glGetAttribLocation(mProgramObject, "a_position");
            mTexCoordHandle = GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
            mModelMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_MMatrix");
            mUFlip = GLES20.glGetUniformLocation(mProgramObject, "u_Flip");

            // Flip fbo texture vertical.
            if (renderToFBO) {
                GLES20.glUniform1f(mUFlip, -1.0f);
            } else {
                GLES20.glUniform1f(mUFlip, 1.0f);
            }

            // The full-view quad uses texture index 1 and an identity model matrix, and is drawn
            // before the blocks.
            GLES20.glUniform1i(mTxIndexHandle, 1);
            float[] modelMatrix = new float[16];

            Matrix.setIdentityM(modelMatrix, 0);
            GLES20.glUniformMatrix4fv(mModelMatrix, 1, false, modelMatrix, 0);

            mTxCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);

            mPositionBuffer.position(0);
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
            GLES20.glEnableVertexAttribArray(mPositionHandle);

            mIndicesBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

            // Blocks use texture index 0.
            GLES20.glUniform1i(mTxIndexHandle, 0);

            for (int y = 0; y < YBlockCount; ++y) {
                for (int x = 0; x < XBlockCount; ++x) {

                    // Translating then rotating makes vertices turn about the block's own centre
                    // before being moved to its grid position plus offset.
                    Matrix.setIdentityM(modelMatrix, 0);
                    Matrix.translateM(modelMatrix, 0,
                            mBlockInfo[y][x].positionX + mBlockInfo[y][x].offsetX,
                            mBlockInfo[y][x].positionY + mBlockInfo[y][x].offsetY,
                            mBlockInfo[y][x].offsetZ);
                    Matrix.rotateM(modelMatrix, 0,
                            mBlockInfo[y][x].rotate,
                            mBlockInfo[y][x].axisX,
                            mBlockInfo[y][x].axisY,
                            mBlockInfo[y][x].axisZ);
                    GLES20.glUniformMatrix4fv(mModelMatrix, 1, false, modelMatrix, 0);

                    // Position counts floats, so this skips eight per earlier block and lands on
                    // block (x, y)'s coordinates.
                    mTxCoordBuffer2.position((y * XBlockCount + x) * 8);
                    GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer2);
                    GLES20.glEnableVertexAttribArray(mTexCoordHandle);

                    mPositionBuffer2.position(0);
                    GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer2);
                    GLES20.glEnableVertexAttribArray(mPositionHandle);

                    mIndicesBuffer.position(0);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
                }
            }

        }
    }

    /**
     * Per-block state: position, startProgress and axis are fixed by init, while offsets and
     * rotate are rewritten each prepare.
     */
    class BlockInfo {
        public BlockInfo() {
            positionX = 0.0f;
            positionY = 0.0f;
            offsetX = 0.0f;
            offsetY = 0.0f;
            offsetZ = 0.0f;
            rotate = 0.0f;
            startProgress = 0.0f;
            axisX = 0.0f;
            axisY = 0.0f;
            axisZ = 0.0f;
        }

        public float positionX;
        public float positionY;
        public float offsetX;
        public float offsetY;
        public float offsetZ;
        public float rotate;
        public float startProgress;
        public float axisX;
        public float axisY;
        public float axisZ;
    }
}
