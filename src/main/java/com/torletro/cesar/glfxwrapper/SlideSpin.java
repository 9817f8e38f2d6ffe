/*
 * Renders a spin transition that splits the frame into SPIN_COUNT vertical strips, each turning
 * 180 degrees about its own vertical axis. init builds this object's camera, the two strip quads,
 * the per-strip texture coordinates and each strip's horizontal centre. prepare converts clip time
 * into a staggered rotation and lighting value per strip in mSpinInfo. drawRenderObj draws each
 * strip twice, once with each quad and texture index, and back-face culling decides which of the
 * two shows. init must run before prepare and drawRenderObj, because both dereference the
 * mSpinInfo entries and buffers that init creates.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Map;

public class SlideSpin extends GLRenderObject {
    /**
     * Viewport width over height, set in init and used for the frustum, the strip width and the
     * strip offsets.
     */
    public float mRatio;
    /**
     * Per-strip state written by prepare and read by drawRenderObj: rotation in degrees about Y,
     * horizontal centre, and a lighting term.
     */
    class SpinInfo
    {
        public float rotate = 0.0f;
        public float offset = 0.0f;
        public float light = 1.0f;
    }
    public final static int SPIN_COUNT = 8;
    public final static float SPIN_DURATION = 0.45f;
    /**
     * Delay between the starts of consecutive strips, (1 - 0.45) / 7 ≈ 0.0786, so the last strip
     * to start begins at progress 0.55 and finishes exactly at 1.0.
     */
    public final static float mSpinInterval = (1.0f - SPIN_DURATION) / (float)(SPIN_COUNT - 1);
    public float mHalfWidth;
    /**
     * The array length of 8 and the divisor 8 used for mHalfWidth in init match SPIN_COUNT;
     * changing the count means changing these as well.
     */
    public SpinInfo mSpinInfo[] = new SpinInfo[8];
    public int mDirection;
    public float[] mLocalProjectionMatrix = new float[16];
    public float[] localViewMatrix = new float[16];
    /**
     * A quad that is counter-clockwise when seen from +z, and its x-mirrored twin; both are built
     * in init and shared by every strip.
     */
    public FloatBuffer mPositionBuffer;
    public FloatBuffer mPositionBuffer2;
    public FloatBuffer mTxCoordBuffer;
    public ShortBuffer mIndicesBuffer;


    public SlideSpin(Map<String, Object> params)
    {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        mGLShapeList.add(builder.build());
        Plane.PlaneBuilder builder2 = new Plane.PlaneBuilder();
        builder2.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        mGLShapeList.add(builder2.build());

    }
    @Override
    @SuppressWarnings("unchecked")
    public void drawRenderObj(Map<String, Object> params)
    {
        boolean isOutputToFBO = (Boolean) params.get("renderToFBO");
        String nameOfOESList[] = (String[])params.get("oesNameList");
        int valueOfOESList[] = (int[])params.get("oesTexIDList");
        String nameOfFBOTexList[] = (String[])params.get("fboNameList");
        int valueOfFBOTexList[] = (int[])params.get("fboTexIDList");
        String renderMode = (String)params.get("renderMode");

        if(mProgramObject != -1)
        {
            // Both targets are cleared to opaque black here, including the screen path, before any
            // strip is drawn.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())){
                bindFrameBuffer(mOutFBObj,mOutFBTexID);
                GLES20.glClearColor (0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear ( GLES20.GL_COLOR_BUFFER_BIT );
            }else if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
                GLES20.glClearColor (0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear ( GLES20.GL_COLOR_BUFFER_BIT );
            }
            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError ( "glUseProgram: obj.getProgramObject=%d", mProgramObject );

            for(UniformTextureBinding uniformInt : mHandlerMap.keySet()){
                uniformInt.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }
            for (int i = 0; i < nameOfOESList.length && i < valueOfOESList.length;i++){
                attachOESTex(mProgramObject, nameOfOESList[i], valueOfOESList[i]);
            }

            for (int i = 0; i < nameOfFBOTexList.length && i < valueOfFBOTexList.length;i++){
                attach2DTex(mProgramObject, nameOfFBOTexList[i], valueOfFBOTexList[i]);
            }
            // Uses the projection and view built in init rather than matrices from params, so the
            // strips are seen through this object's own perspective camera.
            int ph = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError ( "glGetUniformLocation" );
            GLES20.glUniformMatrix4fv(ph, 1, false, mLocalProjectionMatrix, 0);
            GLRenderThread.checkGlError ( "glUniformMatrix4fv" );
            int vh = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError ( "glGetUniformLocation" );
            GLES20.glUniformMatrix4fv(vh, 1, false, localViewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int texIndex = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
            int positionAttrIndex = (int) GLES20.glGetAttribLocation(mProgramObject, "a_position");
            int txCoordAttrIndex = (int)GLES20.glGetAttribLocation(mProgramObject, "a_texCoords");
            int mMatrix = (int)GLES20.glGetUniformLocation(mProgramObject, "u_MMatrix");
            int lightIndex = (int)GLES20.glGetUniformLocation(mProgramObject, "u_Lighten");

            // With back faces culled, only one of the two quads drawn per strip is visible at a
            // time, chosen by its winding after the strip's rotation.
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
            GLES20.glFrontFace(GLES20.GL_CCW);

            float[] localMatrix = new float[16];
            int startIndex = 0;
            // startIndex advances by 8 floats, the four (s, t) pairs that belong to this strip in
            // mTxCoordBuffer.
            for (int index = 0; index < SPIN_COUNT; ++index, startIndex += 8)
            {
                // Translating and then rotating makes the strip spin about its own centre line
                // before it is moved to its offset.
                Matrix.setIdentityM(localMatrix, 0);
                Matrix.translateM(localMatrix, 0, mSpinInfo[index].offset, 0.0f, 0.0f);
                Matrix.rotateM(localMatrix, 0, mSpinInfo[index].rotate, 0.0f, 1.0f, 0.0f);
                GLES20.glUniformMatrix4fv(mMatrix, 1, false, localMatrix, 0);

                ((Buffer) mTxCoordBuffer).position(startIndex);
                GLES20.glVertexAttribPointer(txCoordAttrIndex, 2, GLES20.GL_FLOAT, false, 0, mTxCoordBuffer);
                GLES20.glEnableVertexAttribArray(txCoordAttrIndex);
                int flipIndex = GLES20.glGetUniformLocation (mProgramObject, "u_Flip" );
                // u_Flip is -1 when rendering into an FBO and 1 otherwise.
                if ( isOutputToFBO )
                    GLES20.glUniform1f(flipIndex, -1.0f);
                else
                    GLES20.glUniform1f(flipIndex, 1.0f);

                // In direction 0 the mirrored quad carries texture index 0 and the plain quad
                // index 1; the other branch swaps the pairing.
                if (mDirection == 0)//left
                {
                    // u_Lighten is 1 - light on the mirrored quad and light + 1 on the plain quad;
                    // with light in 0..0.47 these span 0.53..1 and 1..1.47.
                    GLES20.glUniform1f(lightIndex, (1.0f - mSpinInfo[index].light));
                    GLES20.glUniform1i(texIndex, 0);
                    ((Buffer) mPositionBuffer2).position(0);
                    GLES20.glVertexAttribPointer(positionAttrIndex, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer2);
                    GLES20.glEnableVertexAttribArray(positionAttrIndex);
                    ((Buffer) mIndicesBuffer).position(0);
                    // Six indices form the two triangles of one quad.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

                    GLES20.glUniform1f(lightIndex, mSpinInfo[index].light + 1.0f);
                    GLES20.glUniform1i(texIndex, 1);
                    ((Buffer) mPositionBuffer).position(0);
                    GLES20.glVertexAttribPointer(positionAttrIndex, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
                    GLES20.glEnableVertexAttribArray(positionAttrIndex);
                    ((Buffer) mIndicesBuffer).position(0);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
                }
                else
                {
                    GLES20.glUniform1f(lightIndex, mSpinInfo[index].light + 1.0f);
                    GLES20.glUniform1i(texIndex, 0);
                    ((Buffer) mPositionBuffer).position(0);
                    GLES20.glVertexAttribPointer(positionAttrIndex, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
                    GLES20.glEnableVertexAttribArray(positionAttrIndex);
                    ((Buffer) mIndicesBuffer).position(0);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

                    GLES20.glUniform1f(lightIndex, (1.0f - mSpinInfo[index].light));
                    GLES20.glUniform1i(texIndex, 1);
                    ((Buffer) mPositionBuffer2).position(0);
                    GLES20.glVertexAttribPointer(positionAttrIndex, 3, GLES20.GL_FLOAT, false, 0, mPositionBuffer2);
                    GLES20.glEnableVertexAttribArray(positionAttrIndex);
                    ((Buffer) mIndicesBuffer).position(0);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
                }
            }
            // Culling is turned off again so that later draws are not affected by this object's
            // state.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
    }

    @Override
    public void init(Map<String, Object> params)
    {
        super.init(params);
        // e.g. 1920x1080 gives 1.778.
        mRatio = (float)mViewWidth/(float)mViewHeight;
        int index = 0;
        // With near 4, far 6 and the camera at z = 5 looking at the origin, the visible
        // half-height at z = 0 is 0.8 * 5 / 4 = 1 and the half-width is mRatio, so that plane
        // spans x in [-mRatio, mRatio] and y in [-1, 1]; a rotated strip reaches z = ±mHalfWidth
        // (±0.222 at 16:9), which stays between near and far.
        Matrix.frustumM(mLocalProjectionMatrix, 0, -mRatio*0.8f, mRatio*0.8f, -0.8f, 0.8f, 4f, 6f);
        Matrix.setLookAtM(localViewMatrix, 0, 0f, 0f, 5.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        if(mPositionBuffer != null)
        {
            mPositionBuffer = null;
        }
        if(mPositionBuffer2 != null)
        {
            mPositionBuffer2 = null;
        }
        // Each strip is 2 * mRatio / 8 wide, so eight strips cover the full width of 2 * mRatio.
        mHalfWidth = mRatio/8.0f;
        // The quad lies in the z = 0 plane, ordered top-left, bottom-left, bottom-right,
        // top-right; with indices 0-1-2 and 2-3-0 it is counter-clockwise seen from +z.
        float vertex[] = {
                -mHalfWidth,	1.0f,	0.0f,
                -mHalfWidth,	-1.0f,	0.0f,
                mHalfWidth,		-1.0f,	0.0f,
                mHalfWidth,		1.0f,	0.0f
        };

        // Direct native-order buffer at 4 bytes per float; put leaves the position at the end,
        // which is why drawRenderObj sets it to 0 before each use.
        mPositionBuffer = ByteBuffer.allocateDirect(vertex.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mPositionBuffer).position(0);
        mPositionBuffer.put(vertex, 0, vertex.length);

        // The same quad mirrored in x is clockwise from +z; after a 180-degree turn about Y it
        // becomes counter-clockwise, and because it uses the same texture coordinates, its image
        // is no longer mirrored in x.
        float vertex2[] = {
                mHalfWidth,		1.0f,	0.0f,
                mHalfWidth,		-1.0f,	0.0f,
                -mHalfWidth,	-1.0f,	0.0f,
                -mHalfWidth,	1.0f,	0.0f
        };
        mPositionBuffer2 = ByteBuffer.allocateDirect(vertex2.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mPositionBuffer2).position(0);
        mPositionBuffer2.put(vertex2, 0, vertex2.length);


        if(mTxCoordBuffer != null){
            mTxCoordBuffer = null;
        }
        // Strip i samples the column from i/8 to (i+1)/8, e.g. strip 2 uses s in 0.25..0.375, with
        // t = 0 on the top vertices and 1 on the bottom ones, following the vertex order of the
        // quads.
        float txCoord[] = new float[SPIN_COUNT*8];
        for (int i = 0, startIndex = 0; i < SPIN_COUNT; ++i, startIndex += 8)
        {
            txCoord[startIndex]		=	(float)i/(float)(SPIN_COUNT);
            txCoord[startIndex+1]	=	0.0f;
            txCoord[startIndex+2]	=	(float)i/(float)(SPIN_COUNT);
            txCoord[startIndex+3]	=	1.0f;

            txCoord[startIndex+4]	=	(float)(i+1)/(float)(SPIN_COUNT);
            txCoord[startIndex+5]	=	1.0f;
            txCoord[startIndex+6]	=	(float)(i+1)/(float)(SPIN_COUNT);
            txCoord[startIndex+7]	=	0.0f;
        }
        mTxCoordBuffer = ByteBuffer.allocateDirect(txCoord.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mTxCoordBuffer).position(0);
        mTxCoordBuffer.put(txCoord, 0, txCoord.length);

        if (mIndicesBuffer != null){
            mIndicesBuffer = null;
        }
        short indices[] = {
                0, 1, 2,
                2, 3, 0
        };
        // Two bytes per short index.
        mIndicesBuffer = ByteBuffer.allocateDirect(indices.length*2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) mIndicesBuffer).position(0);
        mIndicesBuffer.put(indices, 0, indices.length);
        // This parameter is required: the cast result is used without a null check.
        mDirection = ((SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Direction_Name;Left;Right")).getSelectedIndex();
        for(index=0;index<SPIN_COUNT;++index)
        {
            mSpinInfo[index] = new SpinInfo();
            // Centre of strip index, e.g. with mRatio 1.778 strip 0 sits at -1.556 and strip 7 at
            // 1.556.
            mSpinInfo[index].offset = -mRatio + mHalfWidth + mHalfWidth*2*index;
        }
    }

    @Override
    public void prepare(Map<String,Object> params)
    {
        super.prepare(params);
        long startTime = (Long) params.get("startTime");
        long endTime = (Long) params.get("endTime");
        long timeUs = (Long) params.get("timeUs");
        float progressStart = (Float) params.get("progressStart");
        float progressEnd = (Float) params.get("progressEnd");
        // Clip time is mapped linearly into [progressStart, progressEnd], as in Slide.
        float progress = (float)(timeUs - startTime)/(float)(endTime - startTime)*(progressEnd - progressStart) + progressStart;

        FloatParam percentage = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");

        if (percentage != null)
        {
            // Without the percentage parameter, mSpinInfo keeps its earlier values; on the first
            // frame these are the defaults of rotation 0 and light 1.
            progress = progress * percentage.getRange() + percentage.getOffset();
            for (int index = 0; index < SPIN_COUNT; ++index )
            {
                float ratio = 0.0f;

                // Each strip turns over SPIN_DURATION of progress, clamped to 0..1. Right starts
                // strip index at index * mSpinInterval, e.g. progress 0.5 for strip 2 gives (0.5 -
                // 0.157) / 0.45 ≈ 0.762, or 137 degrees. Left starts strip 7 first and inverts the
                // ratio, so its strips go from 180 degrees down to 0.
                if (mDirection == 0)
                    ratio = 1.0f - Math.min(1.0f, Math.max(0.0f, (progress - (SPIN_COUNT - 1 - index) * mSpinInterval) / SPIN_DURATION));
                else
                    // right
                    ratio = Math.min(1.0f, Math.max(0.0f, (progress - index * mSpinInterval) / SPIN_DURATION));

                mSpinInfo[index].rotate = 180.0f * ratio;
                // 0.0174533 converts degrees to radians; light is 0 at 0 and 180 degrees and peaks
                // at 0.47 at 90 degrees, when the strip is edge-on.
                float radian = mSpinInfo[index].rotate * 0.0174533f;
                mSpinInfo[index].light = (float) Math.sin(radian) * 0.47f;
            }
        }
    }
}
