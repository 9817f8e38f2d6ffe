/*
 * Cross-zoom between two inputs drawn on two copies of the crop plane. prepare turns time into a
 * progress value and, when the percentage parameter exists, scales the first plane from 1x up to
 * 4x while the second shrinks from 4x down to 1x. drawRenderObj draws the first plane at full
 * alpha with texture index 0, then the second with alpha equal to progress and texture index 1.
 * mfProgress couples the two methods, so prepare must run before each draw.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class Cross extends GLRenderObject {

    /**
     * Scratch matrix reused for both shapes in prepare.
     */
    public float[] mTransformMatrix = new float[16];
    /**
     * Written by prepare and read by drawRenderObj as the second layer's alpha.
     */
    public float mfProgress;

    public Cross(Map<String, Object> args) {
        super(args);

        // Both planes share the crop bounds; index 0 is the base layer and index 1 the overlay, an
        // order drawRenderObj and prepare rely on.
        mGLShapeList.add(new Plane.PlaneBuilder()
                .setBounds(mGLFX.getParameter("cropLeft"),
                           mGLFX.getParameter("cropTop"),
                           mGLFX.getParameter("cropWidth"),
                           mGLFX.getParameter("cropHeight")).build());
        mGLShapeList.add(new Plane.PlaneBuilder()
                .setBounds(mGLFX.getParameter("cropLeft"),
                           mGLFX.getParameter("cropTop"),
                           mGLFX.getParameter("cropWidth"),
                           mGLFX.getParameter("cropHeight")).build());
    }

    @Override
    public void drawRenderObj(Map<String, Object> renderArguments) {
        boolean bDrawResultToFrameBuffer = (Boolean) renderArguments.get("renderToFBO");
        String[] oesNameList = (String[]) renderArguments.get("oesNameList");
        int[] oesTexIDList = (int[]) renderArguments.get("oesTexIDList");
        String[] fboNameList = (String[]) renderArguments.get("fboNameList");
        int[] fboTexIDList = (int[]) renderArguments.get("fboTexIDList");
        float[] projectionMatrix = (float[]) renderArguments.get("projectionMatrix");
        float[] viewMatrix = (float[]) renderArguments.get("viewMatrix");
        String renderMode = (String) renderArguments.get("renderMode");
        if (mProgramObject == -1)
            return;

        //set frame buffer
        if (renderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
            // Bind the frame buffer so that we draw on that texture 
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        //activeCounter is reset on glUseProgram call
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        for (UniformTextureBinding handler : mHandlerMap.keySet()) {
            handler.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // Names and IDs are paired by index, and the shorter array of each pair sets the count.
        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
        }

        //pass matrix to u_PMatrix/u_VMatrix of the vertex shader
        int mPMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mPMatrixHandle, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        int mVMatrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(mVMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // The two draws differ only in these uniforms and in the transforms prepare gave each
        // shape.
        int nAlphaIndex = GLES20.glGetUniformLocation(mProgramObject, "u_Alpha");
        int nTexIndex = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
        // the first mGLShape is the base layer     
        GLES20.glUniform1f(nAlphaIndex, 1.0f); // alpha = 1.0 
        GLES20.glUniform1i(nTexIndex, 0);
        mGLShapeList.get(0).drawWithMatrix(mProgramObject, bDrawResultToFrameBuffer);

        // Alpha follows progress, e.g. 0.25 a quarter of the way in, so the overlay fades in as
        // its zoom settles toward 1x.
        GLES20.glUniform1f(nAlphaIndex, mfProgress); // alpha = progress
        GLES20.glUniform1i(nTexIndex, 1);
        // the second mGLShape is the texture layer     
        mGLShapeList.get(1).drawWithMatrix(mProgramObject, bDrawResultToFrameBuffer);
    }

    @Override
    public void prepare(Map<String, Object> args) {
        super.prepare(args);

        long startTime = (Long) args.get("startTime");
        long endTime = (Long) args.get("endTime");
        long timeUs = (Long) args.get("timeUs");
        float progressStart = (Float) args.get("progressStart");
        float progressEnd = (Float) args.get("progressEnd");

        //rescaled progress [progressStart, progressEnd] -> [0.0, 1.0]
        mfProgress = (float) (timeUs - startTime);
        mfProgress /= (float) (endTime - startTime);
        mfProgress = mfProgress * (progressEnd - progressStart) + progressStart;

        FloatParam paramPercentage = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if (paramPercentage != null) {
            // The percentage parameter remaps progress by its range and offset; without that
            // parameter, progress is used as is and both shapes keep whatever transform they last
            // had.
            mfProgress = (mfProgress * paramPercentage.getRange() + paramPercentage.getOffset());
            //Shape 0
            Matrix.setIdentityM(mTransformMatrix, 0);
            // Scale 1 + 3p grows the base layer from 1x to 4x; p = 0.5 gives 2.5.
            Matrix.scaleM(mTransformMatrix, 0, 1.0f + mfProgress * 3.0f, 1.0f + mfProgress * 3.0f, 1.0f);
            mGLShapeList.get(0).applyTransform(mTransformMatrix);

            //Shape 1
            Matrix.setIdentityM(mTransformMatrix, 0);
            // Scale 4 - 3p shrinks the overlay from 4x to 1x, so it meets the base layer at 2.5x
            // when p = 0.5.
            Matrix.scaleM(mTransformMatrix, 0, 4.0f - mfProgress * 3.0f, 4.0f - mfProgress * 3.0f, 1.0f);
            mGLShapeList.get(1).applyTransform(mTransformMatrix);
        }
    }
}
