/*
 * Draws a cropped, rotated plane with a wave shader whose period and amplitude come from effect
 * parameters read on every draw. init() caches the view's width-to-height ratio, and
 * drawRenderObj() multiplies the period by it before sending u_Period, so init() must run before
 * the first draw. A draw binds the output target, then the handler texture bindings, the OES and
 * 2D input textures and the matrices, sets the wave uniforms and draws each shape.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class WaveEfx extends GLRenderObject {

    /**
     * Width divided by height of the view; it is 0 until init() runs.
     */
    public float mRatio;

    public WaveEfx(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        planeBuilder.setBounds(
                mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight")
        );
        planeBuilder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ")
        );
        mGLShapeList.add(planeBuilder.build());

    }

    @Override
    public void drawRenderObj(Map<String, Object> params) {
        final boolean              writeFbo      = (Boolean)params.get("renderToFBO");
        final String[]             oesNameList   = (String[])params.get("oesNameList");
        final int[]                oesTexIDList  = (int[])params.get("oesTexIDList");
        final String[]             fboNameList   = (String[])params.get("fboNameList");
        final int[]                fboTexIDList  = (int[])params.get("fboTexIDList");
        final float[]              presMatrix    = (float[])params.get("projectionMatrix");
        final float[]              viewMatrix    = (float[])params.get("viewMatrix");
        final String               renderMode    = (String)params.get("renderMode");

        int programObj = mProgramObject;
        // No program has been built yet, so drawing is skipped.
        if (programObj == -1) {
            return;
        }

        // Other render modes keep whichever framebuffer is already bound.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }
        GLRenderThread.setActiveCount(0);

        GLES20.glUseProgram(programObj);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", programObj);

        //bind to current shader
        for (UniformTextureBinding textureBinding : mHandlerMap.keySet()) {
            // Handler texture bindings are attached before the named input textures.
            textureBinding.bindToProgram(programObj);
            GLRenderThread.checkGlError("Handler doWork");
        }
        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(programObj, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(programObj, fboNameList[i], fboTexIDList[i]);
        }
        final int pMatrixHandle = GLES20.glGetUniformLocation(programObj, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(pMatrixHandle, 1, false, presMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        final int ivMatrixHandle = GLES20.glGetUniformLocation(programObj, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(ivMatrixHandle, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // Both parameters must exist as FloatParam. They are read on each frame, so edits take
        // effect on the next draw.
        FloatParam periodParam = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_Period_Name");
        float period = periodParam.getValue();
        FloatParam amplitudeParam = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_Amplitude_Name");
        float amplitude = amplitudeParam.getValue();

        final int iPeriodHandle = GLES20.glGetUniformLocation(programObj, "u_Period");
        // Example: a period of 10 in a 1920 x 1080 view is sent as 10 * 1.778 ≈ 17.78.
        GLES20.glUniform1f(iPeriodHandle, period * mRatio);

        final int iAmplitudeHandle = GLES20.glGetUniformLocation(programObj, "u_Amplitude");
        GLES20.glUniform1f(iAmplitudeHandle, amplitude);

        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(programObj, writeFbo);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
        // The float cast avoids integer division: 1920 / 1080 would give 1 instead of about 1.778.
        mRatio = mViewWidth / (float) mViewHeight;
    }
}
