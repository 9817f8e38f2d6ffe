/*
 * Renders one rotated plane and gives its shader an integer hue angle and tolerance taken from the
 * color and range parameters. prepare computes both values after the base prepare. drawRenderObj
 * binds the target framebuffer, installs the program, attaches textures, sets the matrices and
 * those two uniforms, then draws. Drawing before prepare sends the field defaults of 0.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Map;

public class FilterColorGreen extends GLRenderObject {
    /**
     * Set in prepare and read when drawing; both are plain ints passed with glUniform1i.
     */
    public int mATanTarget;
    public int mTolerance;

    public FilterColorGreen(Map<String, Object> paraMap) {
        super(paraMap);

        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        mGLShapeList.add(builder.build());
    }

    @Override
    public void prepare(Map<String, Object> paraMap) {
        super.prepare(paraMap);

        // Both parameters are cast and used without a null check, so they must exist.
        ColorParam colorParam = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_fColor_Name");
        float fRed = colorParam.getRed() / 255.0f;
        float fGreen = colorParam.getGreen() / 255.0f;
        float fBlue = colorParam.getBlue() / 255.0f;
        // Hue angle of the target color in degrees
        mATanTarget = (int) (Math.atan2(-0.169f * fRed - 0.331f * fGreen + 0.5f * fBlue,
                0.5f * fRed - 0.419f * fGreen - 0.081f * fBlue) * 57.2957795f);

        // Negative angles wrap into 0–359: the green example -141 becomes 219.
        if (mATanTarget < 0) {
            mATanTarget += 360;
        }

        IntParam tolerance = (IntParam) mGLFX.getParameter("IDS_Vi_Param_Range_Name");
        // Inverts the range, e.g. 45 gives 135; a range above 180 would give a negative tolerance.
        mTolerance = 180 - tolerance.getValue();
    }

    @Override
    public void drawRenderObj(Map<String, Object> paraMap) {
        boolean pb_renderToFBO = (Boolean) paraMap.get("renderToFBO");
        String oesNameList[] = (String[]) paraMap.get("oesNameList");
        int oesTexIds[] = (int[]) paraMap.get("oesTexIDList");
        String fboNameList[] = (String[]) paraMap.get("fboNameList");
        int fboTexIds[] = (int[]) paraMap.get("fboTexIDList");
        float[] projectionMatrix = (float[]) paraMap.get("projectionMatrix");
        float[] viewMatrix = (float[]) paraMap.get("viewMatrix");
        String renderMode = (String) paraMap.get("renderMode");

        // -1 means no program is available; the method returns before binding anything.
        if (mProgramObject == -1)
            return;

        // Only the FBO path clears, to opaque black; a mode matching neither string keeps the
        // current framebuffer.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            // ** Bind FBO!!
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            //*** Clear color!!
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        GLRenderThread.setActiveCount(0);

        //*** Install the program object...
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        //*** Bind handler parameters...
        for (UniformTextureBinding obj : mHandlerMap.keySet()) {
            obj.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        //*** Attach GL_TEXTURE_EXTERNAL textures...
        for (int idx = 0; idx < oesNameList.length && idx < oesTexIds.length; idx++) {
            attachOESTex(mProgramObject, oesNameList[idx], oesTexIds[idx]);
        }

        //*** Attach GL_TEXTURE_2D textures...
        for (int idx = 0; idx < fboNameList.length && idx < fboTexIds.length; idx++) {
            attach2DTex(mProgramObject, fboNameList[idx], fboTexIds[idx]);
        }

        //*** Assign the glfx shader projection matrix u_PMatrix...
        int loc_PMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(loc_PMatrix, 1, false, projectionMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        //*** Assign the glfx shader view matrix u_VMatrix...
        int loc_VMatrix = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(loc_VMatrix, 1, false, viewMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        //*** Assign parameters' value...
        int loc_ATanTarget = GLES20.glGetUniformLocation(mProgramObject, "u_ATanTarget");
        GLES20.glUniform1i(loc_ATanTarget, mATanTarget);
        int loc_Tolerance = GLES20.glGetUniformLocation(mProgramObject, "u_Tolerance");
        GLES20.glUniform1i(loc_Tolerance, mTolerance);

        // Draw shape
        for (QuadRenderer obj : mGLShapeList) {
            // All shapes share the program and uniforms set above.
            obj.drawWithMatrix(mProgramObject, pb_renderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }
}
