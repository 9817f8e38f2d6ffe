/*
 * Draws one quad of the input textures with a shader that adds per-channel offsets and can switch
 * to greyscale. prepare turns the red, green and blue integer parameters into fractions of 255 and
 * the greyscale switch into 0 or 1. drawRenderObj binds the target framebuffer, textures and
 * matrices, then sends the four values in one vec4 uniform before drawing. The fields stay 0 until
 * prepare runs.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.GLRenderObj.RenderMode;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.BoolParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class ColorBalance extends GLRenderObject {

    /**
     * The red, green and blue fields are channel offsets in the 0-to-1 colour scale, and greyscale
     * is 0.0 or 1.0; together they fill the four components of u_ColorAdjustment.
     */
    public float mRedAdj;
    public float mGreenAdj;
    public float mBlueAdj;
    public float mGreyScale;

    public ColorBalance(Map<String, Object> params)
    {
        super(params);

        // The quad's bounds come from the crop parameters and its orientation from the three
        // rotation angles.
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
    }

    @Override
    public void drawRenderObj(Map<String, Object> params)
    {
        // Every key read here must be present: a missing "renderToFBO" fails on unboxing and a
        // missing "renderMode" fails on equals, both before the program check.
        boolean bDrawMultipleShape = (boolean)params.get("renderToFBO");
        String[] oesNameList = (String[])params.get("oesNameList");
        int[] oesTexIDList = (int[])params.get("oesTexIDList");
        String[] fboNameList = (String[])params.get("fboNameList");
        int[] fboTexIDList = (int[])params.get("fboTexIDList");
        float[] projMtx = (float[])params.get("projectionMatrix");
        float[] viewMtx = (float[])params.get("viewMatrix");
        String sRenderMode = (String)params.get("renderMode");

        // A handle of -1 means the shader is not usable, so the draw is skipped.
        if(mProgramObject == -1){
            return;
        }

        // In FBO mode the output texture is cleared to opaque black first; an unknown mode keeps
        // whatever framebuffer is bound.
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

        // Names and IDs are paired by index, and the loop ends at the shorter array.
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

        // Red, green and blue go in x, y and z and the greyscale flag in w; with red 51 and
        // greyscale on this sends (0.2, g, b, 1.0).
        nHandler = GLES20.glGetUniformLocation(mProgramObject, "u_ColorAdjustment");
        GLES20.glUniform4f(nHandler, mRedAdj, mGreenAdj, mBlueAdj, mGreyScale);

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

        // The three colour parameters are cast and read without a null check, so each must exist
        // as an IntParam.
        IntParam adjustmentRedParam	 = (IntParam)mGLFX.getParameter("IDS_Vi_Param_Red_Name");
        int currentRed	 	= adjustmentRedParam.getValue();
        IntParam adjustmentGreenParam	= (IntParam)mGLFX.getParameter("IDS_Vi_Param_Green_Name");
        int currentGreen	 = adjustmentGreenParam.getValue();
        IntParam adjustmentBlueParam	 = (IntParam)mGLFX.getParameter("IDS_Vi_Param_Blue_Name");
        int currentBlue	= adjustmentBlueParam.getValue();
        // Dividing by 255 maps the parameter to the shader's colour scale: 255 gives 1.0, 51 gives
        // 0.2 and -255 gives -1.0.
        mRedAdj 			= (float)currentRed / 255.0f;
        mGreenAdj 		= (float)currentGreen / 255.0f;
        mBlueAdj 		= (float)currentBlue / 255.0f;

        // 0.0 means no grey scale, 1.0 means full grey scale
        mGreyScale 		= 0.0f;
        BoolParam paramGreyScale		  = (BoolParam)mGLFX.getParameter("IDS_Vi_Param_GreyScale_Name");
        // A missing greyscale parameter is treated as off, leaving the value at 0.0.
        if (paramGreyScale != null && paramGreyScale.getValue()) {
            mGreyScale = 1.0f;
        }
        return;
    }
}
