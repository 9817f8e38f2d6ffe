/*
 * Animates a slide transition between two planes that share the same crop bounds. The constructor
 * builds both planes and reads the direction once. prepare turns the clip time into a progress
 * value and translates only the second plane. drawRenderObj binds the output target, program,
 * textures and the caller's projection and view matrices, then draws plane 0 with u_TxIndex 0 and
 * plane 1 with u_TxIndex 1. mDirection and mTransformMatrix are the state that prepare keeps
 * between frames, and plane 1's position comes from the most recent prepare call.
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

import java.util.Map;

public class Slide extends GLRenderObject{
    /**
     * Selected index of the direction parameter, fixed at construction; prepare maps 0 and 1 to
     * vertical offsets and 2 and 3 to horizontal ones, and any other value leaves plane 1
     * untranslated.
     */
    public int mDirection;
    public float[] mTransformMatrix = new float[16];
    public Slide(Map<String, Object> params)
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

        // The default of 0 holds when the direction parameter is absent.
        mDirection = 0;
        SelectionParam param = (SelectionParam)mGLFX.getParameter("IDS_Tr_Param_Direction_Name");
        if(param != null)
            mDirection = param.getSelectedIndex();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void drawRenderObj(Map<String, Object> params)
    {
        boolean isOutputToFBO = (Boolean) params.get("renderToFBO");
        String nameOfOESList[] = (String[])params.get("oesNameList");
        int valueOfOESList[] = (int[])params.get("oesTexIDList");
        String nameOfFBOTexList[] = (String[])params.get("fboNameList");
        int valueOfFBOTexList[] = (int[])params.get("fboTexIDList");
        float[] localProjectionMatrix = (float[]) params.get("projectionMatrix");
        float[] localViewMatrix = (float[]) params.get("viewMatrix");
        String renderMode = (String)params.get("renderMode");

        if (mProgramObject != -1){
            // Only the FBO path clears; the screen path draws over whatever the primary
            // framebuffer already holds.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())){
                bindFrameBuffer(mOutFBObj,mOutFBTexID);
                GLES20.glClearColor (0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear ( GLES20.GL_COLOR_BUFFER_BIT );
            }else if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }
            GLRenderThread.setActiveCount(0);
            // The program must be current before the glUniform calls below, because glUniform
            // writes to the program in use.
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError ( "glUseProgram: obj.getProgramObject=%d", mProgramObject );

            for(UniformTextureBinding uniformInt : mHandlerMap.keySet()){
                uniformInt.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }
            // Names and IDs are paired by index; if the two arrays differ in length, the extra
            // entries of the longer one are skipped.
            for (int i = 0; i < nameOfOESList.length && i < valueOfOESList.length;i++){
                attachOESTex(mProgramObject, nameOfOESList[i], valueOfOESList[i]);
            }

            for (int i = 0; i < nameOfFBOTexList.length && i < valueOfFBOTexList.length;i++){
                attach2DTex(mProgramObject, nameOfFBOTexList[i], valueOfFBOTexList[i]);
            }
            int ph = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError ( "glGetUniformLocation" );
            GLES20.glUniformMatrix4fv(ph, 1, false, localProjectionMatrix, 0);
            GLRenderThread.checkGlError ( "glUniformMatrix4fv" );
            int vh = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError ( "glGetUniformLocation" );
            GLES20.glUniformMatrix4fv(vh, 1, false, localViewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // Plane 0 is drawn with u_TxIndex 0 and plane 1 with 1, and plane 1, the one prepare
            // translates, is drawn second; a location of -1 makes GL ignore the glUniform1i calls.
            int index = GLES20.glGetUniformLocation(mProgramObject, "u_TxIndex");
            GLES20.glUniform1i(index, 0);
            mGLShapeList.get(0).drawWithMatrix(mProgramObject, isOutputToFBO);
            GLES20.glUniform1i(index, 1);
            mGLShapeList.get(1).drawWithMatrix(mProgramObject, isOutputToFBO);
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
        // Clip time is mapped linearly into [progressStart, progressEnd], e.g. start 0, end 1000,
        // timeUs 250 and progress range 0..1 gives 0.25; equal start and end times give a float
        // infinity or NaN rather than an exception.
        float progress = (float)(timeUs - startTime)/(float)(endTime - startTime)*(progressEnd - progressStart) + progressStart;

        FloatParam percentage = (FloatParam)mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if (percentage != null)
        {
            // The percentage parameter's range and offset remap progress; without that parameter,
            // prepare does not apply a new transform to plane 1.
            progress = progress * percentage.getRange() + percentage.getOffset();
            float x=0, y=0;
            switch (mDirection)
            {
                case 0:
                    // Direction 0 moves the plane from y = -2 at progress 0 to y = 0 at progress
                    // 1, and direction 1 moves it from +2 to 0.
                    y = (progress - 1) * 2;
                    break;
                case 1:
                    y = (1 - progress) * 2;
                    break;
                case 2:
                    // Horizontal offsets are scaled by the view aspect, e.g. progress 0.25 at
                    // 1920x1080 gives x = 0.75 * 2 * 1920 / 1080 ≈ 2.667; direction 3 mirrors this
                    // to the negative side.
                    x = (1 - progress) * 2 * mViewWidth / mViewHeight;
                    break;
                case 3:
                    x = (progress - 1) * 2 * mViewWidth / mViewHeight;
                    break;

            }
            // Identity followed by a translate gives a pure translation; plane 0 never receives a
            // transform here, so only plane 1 moves.
            Matrix.setIdentityM(mTransformMatrix, 0);
            Matrix.translateM(mTransformMatrix, 0, x, y, 0);
            mGLShapeList.get(1).applyTransform(mTransformMatrix);
        }
    }
}
