/*
 * Renders a horizontal spin transition between two inputs. init builds a projection, a camera and
 * two mirrored quads sized to the view's aspect ratio. prepare turns clip time into a rotation
 * angle about the Y axis and a lighting offset. drawRenderObj draws both quads with back-face
 * culling, so only the quad facing the camera shows: the one given u_TxIndex 0 at the start of the
 * spin and the one given u_TxIndex 1 at the end. init must run before prepare and drawRenderObj,
 * because it sets mDirection and fills every buffer they read.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.Plane;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;
import glfx.param.UniformTextureBinding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;
import java.util.Map;

import static android.opengl.GLES20.*;
import static app.gl.render.GLRenderThread.checkGlError;
import static app.gl.render.GLRenderThread.setActiveCount;

public class SpinHorizontal extends GLRenderObject {
    /**
     * Quad wound counter-clockwise as seen from +z, so with back faces culled it shows only while
     * the Y rotation is under 90 degrees.
     */
    public FloatBuffer mPositionBuffer;
    /**
     * Mirror of mPositionBuffer in x, so it is wound clockwise from +z; it is culled until the
     * rotation passes 90 degrees and faces the camera fully at 180.
     */
    public FloatBuffer mPositionBuffer2;
    public FloatBuffer mTxCoordBuffer;
    public ShortBuffer mIndicesBuffer;
    public float[] mLocalProjectionMatrix = new float[16];
    public float[] localViewMatrix = new float[16];
    /**
     * 0 reverses the rotation in prepare and swaps which quad carries which texture index in
     * drawRenderObj.
     */
    public int mDirection;
    /**
     * Lighting offset set by prepare: 0 at 0 and 180 degrees, up to 0.47 at 90.
     */
    public float mSpinLight;
    public float mSpinRotate;
    public float mRatio;

    /**
     * Adds two identical planes bounded by the crop parameters.
     */
    public SpinHorizontal(Map<String, Object> param) {
        super(param);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder.build());
        Plane.PlaneBuilder builder2 = new Plane.PlaneBuilder();
        builder2.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        mGLShapeList.add(builder2.build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> param) {
        // Unboxing throws if renderToFBO is absent; it only picks the sign of u_Flip further down.
        boolean doFlip = (boolean) param.get("renderToFBO");
        String[] nameList = (String[]) param.get("oesNameList");
        int[] oesTexIDList = (int[]) param.get("oesTexIDList");
        String[] fboNameList = (String[]) param.get("fboNameList");
        int[] texIDList = (int[]) param.get("fboTexIDList");
        String mode = (String) param.get("renderMode");

        if(mProgramObject != (-1)) {
            // A render mode other than these two leaves the current framebuffer bound and
            // uncleared.
            if(mode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                glClear(GL_COLOR_BUFFER_BIT);

            }else if(mode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
                bindPrimaryFramebuffer();
                checkGlError("glBindFramebuffer:0");

                glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                glClear(GL_COLOR_BUFFER_BIT);
            }
            setActiveCount(0);

            glUseProgram(mProgramObject);
            checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            Iterator<UniformTextureBinding> keys = mHandlerMap.keySet().iterator();
            while(keys.hasNext()) {
                UniformTextureBinding handler = keys.next();
                handler.bindToProgram(mProgramObject);
                checkGlError("Handler doWork");
            }
            // Names are paired with ids up to the shorter array, and extra entries are ignored.
            for(int i = 0; i < nameList.length && i < oesTexIDList.length; ++i) {
                attachOESTex(mProgramObject, nameList[i], oesTexIDList[i]);
            }
            for(int i = 0; i < fboNameList.length && i < texIDList.length; ++i) {
                attach2DTex(mProgramObject, fboNameList[i], texIDList[i]);
            }

            int projectionMatrixLoc = glGetUniformLocation(mProgramObject, "u_PMatrix");
            checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(projectionMatrixLoc, 1, false, mLocalProjectionMatrix, 0);
            checkGlError("glUniformMatrix4fv");

            int viewMatrixLoc = glGetUniformLocation(mProgramObject, "u_VMatrix");
            checkGlError("glGetUniformLocation");
            glUniformMatrix4fv(viewMatrixLoc, 1, false, localViewMatrix, 0);
            checkGlError("glUniformMatrix4fv");

            int texIndexLoc = glGetUniformLocation(mProgramObject, "u_TxIndex");
            int positionLoc = glGetAttribLocation(mProgramObject, "a_position");
            int texCoordLoc = glGetAttribLocation(mProgramObject, "a_texCoords");
            int matLoc = glGetUniformLocation(mProgramObject, "u_MMatrix");
            int lightLoc = glGetUniformLocation(mProgramObject, "u_Lighten");

            // With CCW as the front and back faces culled, one of the two mirrored quads survives
            // at any angle except 90 degrees, where both are edge-on.
            glEnable(GLES20.GL_CULL_FACE);
            glCullFace(GLES20.GL_BACK);
            glFrontFace(GLES20.GL_CCW);

            // One model matrix serves both draws; an mSpinRotate of 45 turns both quads 45 degrees
            // about Y.
            float[] mMatrix = new float[16];
            Matrix.setIdentityM(mMatrix, 0);
            Matrix.rotateM(mMatrix, 0, mSpinRotate, 0f, 1f, 0f);
            glUniformMatrix4fv(matLoc, 1, false, mMatrix, 0);

            mTxCoordBuffer.position(0);
            // Both quads share these coordinates. Because the second quad is mirrored in x, its
            // image reads the right way round once it has turned 180 degrees.
            glVertexAttribPointer(texCoordLoc, 2, GL_FLOAT, false, 0, mTxCoordBuffer);
            glEnableVertexAttribArray(texCoordLoc);

            int flipLoc = glGetUniformLocation(mProgramObject, "u_Flip");
            if (doFlip) {
                glUniform1f(flipLoc, -1f);
            } else {
                glUniform1f(flipLoc, 1f);
            }

            // Direction 0 rotates from 180 to 0, so the mirrored quad holds index 0 and shows
            // first; otherwise the rotation goes from 0 to 180 and the plain quad shows first.
            // Either way the plain quad gets 1 + mSpinLight and the mirrored one 1 - mSpinLight.
            if (mDirection == 0) {
                glUniform1f(lightLoc, 1f - mSpinLight);
                glUniform1i(texIndexLoc, 0);
                // Each buffer is rewound before use because GL reads client arrays from the
                // buffer's current position.
                mPositionBuffer2.position(0);
                glVertexAttribPointer(positionLoc, 3, GL_FLOAT, false, 0, mPositionBuffer2);
                glEnableVertexAttribArray(positionLoc);
                mIndicesBuffer.position(0);
                glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, mIndicesBuffer);

                glUniform1f(lightLoc, 1f + mSpinLight);
                glUniform1i(texIndexLoc, 1);
                mPositionBuffer.position(0);
                glVertexAttribPointer(positionLoc, 3, GL_FLOAT, false, 0, mPositionBuffer);
                glEnableVertexAttribArray(positionLoc);
                mIndicesBuffer.position(0);
                glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, mIndicesBuffer);
            } else {
                glUniform1f(lightLoc, 1f + mSpinLight);
                glUniform1i(texIndexLoc, 0);
                mPositionBuffer.position(0);
                glVertexAttribPointer(positionLoc, 3, GL_FLOAT, false, 0, mPositionBuffer);
                glEnableVertexAttribArray(positionLoc);
                mIndicesBuffer.position(0);
                glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, mIndicesBuffer);

                glUniform1f(lightLoc, 1f - mSpinLight);
                glUniform1i(texIndexLoc, 1);
                mPositionBuffer2.position(0);
                glVertexAttribPointer(positionLoc, 3, GL_FLOAT, false, 0, mPositionBuffer2);
                glEnableVertexAttribArray(positionLoc);
                mIndicesBuffer.position(0);
                glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, mIndicesBuffer);
            }

            // Culling is switched off again so that later render objects draw without it.
            glDisable(GLES20.GL_CULL_FACE);
        }
    }

    @Override
    public void init(Map<String, Object> param) {
        super.init(param);

        // A zero mViewHeight gives an infinite or NaN ratio, which then flows into the projection
        // and every vertex.
        mRatio = ((float)mViewWidth / (float)mViewHeight);
        // Near 1 and camera at z 5 put the z 0 plane 5 away, where the frustum half-height is 0.2
        // * 5 / 1 = 1.0 and half-width is ratio * 0.2 * 5 / 1 = ratio, so an unrotated quad
        // exactly fills the view. Near 1 and far 10 keep the edges of a wide quad inside the
        // depth range while it spins.
        Matrix.frustumM(mLocalProjectionMatrix, 0, (-mRatio * 0.2f), (mRatio * 0.2f), -0.2f, 0.2f, 1.0f, 10.0f);
        // Places the camera at (0,0,5), looking at the origin with +Y up, which matches the 5-unit
        // distance the frustum comment assumes.
        Matrix.setLookAtM(localViewMatrix, 0, 0.0f, 0.0f, 5.0f, 0f, 0f, 0f, 0f, 1f, 0f);

        if(mPositionBuffer != null)
            mPositionBuffer = null;
        if(mPositionBuffer2 != null)
            mPositionBuffer2 = null;

        // The corner order left-top, left-bottom, right-bottom, right-top is counter-clockwise as
        // seen from the camera.
        float[] VERTICES = new float[] {-mRatio,  1.0f, 0.0f,            // left-top
                                        -mRatio, -1.0f, 0.0f,            // left-bottom
                                         mRatio, -1.0f, 0.0f,            // right-bottom
                                         mRatio,  1.0f, 0.0f};           // right-top

        // Direct, native-order storage at 4 bytes per float lets glVertexAttribPointer read the
        // array.
        ByteBuffer bb = ByteBuffer.allocateDirect(VERTICES.length * 4);
        bb.order(ByteOrder.nativeOrder());

        mPositionBuffer = bb.asFloatBuffer();
        mPositionBuffer.position(0);
        mPositionBuffer.put(VERTICES, 0, VERTICES.length);

        // The same corners mirrored in x, so this quad stays clockwise from the camera until it
        // has turned past 90 degrees.
        float[] VERTICES2 = new float[] {( mRatio),  1.0f, 0.0f,
                                         ( mRatio), -1.0f, 0.0f,
                                         (-mRatio), -1.0f, 0.0f,
                                         (-mRatio),  1.0f, 0.0f};

        bb = ByteBuffer.allocateDirect(VERTICES2.length * 4);
        bb.order(ByteOrder.nativeOrder());

        mPositionBuffer2 = bb.asFloatBuffer();
        mPositionBuffer2.position(0);
        mPositionBuffer2.put(VERTICES2, 0, VERTICES2.length);

        if(mTxCoordBuffer != null)
            mTxCoordBuffer = null;

        // Texture corners follow the vertex order: (0,0) at the first vertex and (1,1) at the
        // third.
        float textureVertices[] = { 0.0f, 0.0f,
                                    0.0f, 1.0f,
                                    1.0f, 1.0f,
                                    1.0f, 0.0f };
        bb = ByteBuffer.allocateDirect(textureVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        mTxCoordBuffer = bb.asFloatBuffer();
        mTxCoordBuffer.position(0);
        mTxCoordBuffer.put(textureVertices, 0, textureVertices.length);

        if(mIndicesBuffer != null)
            mIndicesBuffer = null;

        // Two triangles, 0-1-2 and 2-3-0, each keeping the winding of whichever position buffer
        // they index.
        short[] INDICES = new short[] {0, 1, 2, 2, 3, 0};
        // 2 bytes per short.
        bb = ByteBuffer.allocateDirect(INDICES.length * 2);
        bb.order(ByteOrder.nativeOrder());

        mIndicesBuffer = bb.asShortBuffer();
        mIndicesBuffer.position(0);
        mIndicesBuffer.put(INDICES, 0, INDICES.length);

        {
            // Only index 0 is treated specially, and every other index behaves as the second
            // direction. The value is read only here, so a later change needs another init.
            SelectionParam selParam = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Direction_Name;Left;Right");
            mDirection = selParam.getSelectedIndex();
        }
    }

    @Override
    public void prepare(Map<String, Object> param) {
        super.prepare(param);

        long startTime = (long)param.get("startTime");
        long endTime = (long)param.get("endTime");
        long timeUs = (long)param.get("timeUs");
        float pStart = (float)param.get("progressStart");
        float pEnd = (float)param.get("progressEnd");
        // Maps elapsed time linearly into [progressStart, progressEnd]. For example, start 0, end
        // 1000000, time 250000 and progress 0 to 1 give 0.25. Equal start and end times divide by
        // zero and give a non-finite value.
        float percentage = (float)(timeUs - startTime) / (endTime - startTime) * (pEnd - pStart) + pStart;

        // When this parameter is missing, mSpinRotate and mSpinLight keep their earlier values,
        // which are 0 before the first successful call.
        FloatParam param1 = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if (param1 != null) {
            percentage = percentage * param1.getRange() + param1.getOffset();
            if (mDirection == 0) {
                percentage = 1f - percentage;
            }
            // Example: 0.25 gives 45 degrees for direction 1, or 0.75 and 135 degrees for
            // direction 0. The sine of either angle is about 0.707, so mSpinLight is about 0.33
            // and peaks at 0.47 at 90 degrees.
            mSpinRotate = percentage * 180;
            // degrees to radians
            mSpinLight = (float)Math.sin(mSpinRotate * 0.0174533f) * 0.47f;
        }
    }
}
