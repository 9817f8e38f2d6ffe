/*
 * Draws its plane through a threshold shader. The constructor builds one plane from the crop
 * bounds and rotation angle parameters. drawRenderObj binds the output target, program, textures
 * and the caller's projection and view matrices, passes the threshold parameter as u_Threshold,
 * and draws every shape in the list.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

public class Solarize extends GLRenderObject {

    public Solarize(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        // Rotation angles are applied to this plane as well as the crop bounds.
        builder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ")
        );
        mGLShapeList.add(builder.build());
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
        float[] localProjectionMatrix = (float[]) params.get("projectionMatrix");
        float[] localViewMatrix = (float[]) params.get("viewMatrix");
        String renderMode = (String)params.get("renderMode");

        // The integer parameter is divided by 255, e.g. 128 gives about 0.502; it is read on every
        // draw, before the program check, so the parameter must exist even when no program is
        // loaded.
        float threshold = (float)((IntParam)mGLFX.getParameter("IDS_Vi_Param_Threshold_Name")).getValue()/255.0f;
        if (mProgramObject != -1)
        {
            // Only the FBO target is cleared; the screen path draws over what the primary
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
            // Must come before the glUniform calls, which write to the current program.
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            for(UniformTextureBinding uniformInt : mHandlerMap.keySet()){
                uniformInt.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }
            // Names and IDs are paired by index up to the shorter array's length.
            for (int i = 0; i < nameOfOESList.length && i < valueOfOESList.length;i++){
                attachOESTex(mProgramObject, nameOfOESList[i], valueOfOESList[i]);
            }

            for (int i = 0; i < nameOfFBOTexList.length && i < valueOfFBOTexList.length;i++){
                attach2DTex(mProgramObject, nameOfFBOTexList[i], valueOfFBOTexList[i]);
            }
            int ph = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(ph, 1, false, localProjectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int vh = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(vh, 1, false, localViewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // The same value goes into all four components; if u_Threshold is not in the program,
            // its location is -1 and GL ignores the call.
            GLES20.glUniform4f(GLES20.glGetUniformLocation(mProgramObject, "u_Threshold"), threshold, threshold, threshold, threshold);

            // Every shape is drawn with the same program and uniforms, with an error check after
            // each draw.
            for (QuadRenderer ro: mGLShapeList){
                ro.drawWithMatrix(mProgramObject, isOutputToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }
}
