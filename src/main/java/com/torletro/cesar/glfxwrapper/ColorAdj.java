/*
 * Draws one quad of the input textures with a shader that takes integer brightness, contrast and
 * saturation uniforms. The constructor builds the quad from crop and rotation parameters, and
 * prepare reads the three adjustment values from the effect parameters into public fields.
 * drawRenderObj then picks the target framebuffer, binds the textures and matrices, uploads those
 * fields as uniforms and draws each shape. Call prepare before drawRenderObj, or the neutral
 * defaults set in the constructor are drawn.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class ColorAdj extends GLRenderObject{

    /**
     * Brightness and contrast hold the raw integer parameter values; saturation is stored in
     * hundredths, so 100 means a factor of 1.0.
     */
    public int mnBrightness;
    public int mnContrast;
    public int mnSaturation;

    public static final String DEBUG_TAG = "com.torletro.cesar.glfxwrapper.ColorAdj";
    public static final boolean ENABLE_DEBUG_LOG = false;

    public ColorAdj(Map<String, Object> params)
    {
        super(params);

        // A single plane takes its bounds from the crop parameters and its orientation from the
        // three rotation angles; it is the only shape this object draws.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight"));
        builder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());

        // Default to no adjustment
        mnBrightness = 0;
        mnContrast = 0;
        // 100 matches the scaling in prepare, where a saturation of 1.0f becomes 100.
        mnSaturation = 100;
    }

    /**
     * Looks up the uniform location on every call rather than caching it; if the name is not an
     * active uniform the location is -1 and GLES ignores the set.
     */
    private void uploadInt(String name, int value)
    {
        int nHandler = GLES20.glGetUniformLocation(mProgramObject, name);
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1i(nHandler, value);
        GLRenderThread.checkGlError("glUniform1i");
        return;
    }

    @Override
    public void drawRenderObj(Map<String, Object> params)
    {
        // The map must hold every key read here: unboxing a missing "renderToFBO" or calling
        // equals on a missing "renderMode" throws a NullPointerException, even when the program is
        // not ready.
        boolean bDrawMultipleShape = (boolean)params.get("renderToFBO");
        String[] oesNameList = (String[])params.get("oesNameList");
        int[] oesTexIDList = (int[])params.get("oesTexIDList");
        String[] fboNameList = (String[])params.get("fboNameList");
        int[] fboTexIDList = (int[])params.get("fboTexIDList");
        float[] projMtx = (float[])params.get("projectionMatrix");
        float[] viewMtx = (float[])params.get("viewMatrix");
        String sRenderMode = (String)params.get("renderMode");

        // A program handle of -1 means no usable shader, so nothing is bound or drawn.
        if(mProgramObject == -1){
            return;
        }

        // FBO mode clears the output texture to opaque black before drawing; any mode other than
        // these two leaves the current framebuffer bound.
        if(sRenderMode.equals(RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if(sRenderMode.equals(RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        GLRenderThread.setActiveCount(0);

        // Program object
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError(
                "glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // Setup variables
        for(UniformTextureBinding handlerElm : mHandlerMap.keySet())
        {
            handlerElm.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // Names and texture IDs are paired by index, and the loop stops at the shorter array, so
        // with three names and two IDs only the first two are attached.
        for(int i = 0; i < oesNameList.length; i++){
            if(i >= oesTexIDList.length){
                break;
            }
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }

        for(int i = 0; i < fboNameList.length; i++){
            if(i >= fboTexIDList.length){
                break;
            }
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
        }

        int nHandler = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(nHandler, 1, false, projMtx, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        nHandler = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(nHandler, 1, false, viewMtx, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // These uniforms must be set after glUseProgram, since glUniform writes to the program in
        // use.
        uploadInt("u_brightness", mnBrightness);
        uploadInt("u_contrast", mnContrast);
        uploadInt("u_saturation", mnSaturation);

        // The renderToFBO flag is passed to each shape's draw call.
        for (QuadRenderer quadRenderer : mGLShapeList)
        {
            //draw each shape with the current program
            quadRenderer.drawWithMatrix(mProgramObject, bDrawMultipleShape);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    @Override
    public void prepare(Map<String, Object> params)
    {
        super.prepare(params);

        IntParam brightness = (IntParam)mGLFX.getParameter("IDS_Co_Param_Brightness_Name");
        int currentBrightness = brightness.getValue();
        IntParam contrast   = (IntParam)mGLFX.getParameter("IDS_Co_Param_Contrast_Name");
        int currentContrast = contrast.getValue();
        FloatParam saturation = (FloatParam)mGLFX.getParameter("IDS_Co_Param_Saturation_Name");
        // The float saturation is scaled to hundredths and truncated toward zero, so 1.257f
        // becomes 125.
        int currentSaturation = (int) (100.0f * saturation.getValue());

        mnBrightness = currentBrightness;
        mnContrast = currentContrast;
        mnSaturation = currentSaturation;
        debugLog("ColorAdj(" + this.hashCode() + ").Prepare(), brightness " + mnBrightness
                + ", contrast " + mnContrast
                + ", saturation " + mnSaturation
                );
        return;
    }

    // application level debugging
    public static void debugLog(String format, Object... args)
    {
        // With the flag compiled as false, the message is never formatted or logged.
        if (ENABLE_DEBUG_LOG) {
            Log.d(DEBUG_TAG, String.format(format, args));
        }
    }

}
