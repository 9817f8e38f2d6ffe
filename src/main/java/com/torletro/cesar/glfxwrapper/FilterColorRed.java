/*
 * Draws one cropped, rotated quad through a shader that receives two integers: the hue angle of a
 * chosen color and a tolerance. The constructor builds the quad from the crop and rotation
 * parameters. prepare turns the color parameter into a hue angle and the range parameter into the
 * tolerance. drawRenderObj then binds the output target, the program, the registered and input
 * textures, the two matrices and those integers before drawing.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.ColorParam;
import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;

import java.util.Iterator;
import java.util.Map;

public class FilterColorRed extends GLRenderObject {
    /**
     * Hue angle of the color parameter in whole degrees, 0 to 359. It is set in prepare and
     * uploaded as u_ATanTarget, and stays 0 until prepare has run.
     */
    public int mATanTarget;
    /**
     * Set in prepare to 180 minus the range parameter and uploaded as u_Tolerance; a range of 30
     * gives 150.
     */
    public int mTolerance;

    public FilterColorRed(Map<String, Object> data) {
        super(data);
        // The quad's bounds come from the four crop parameters and its orientation from the three
        // rotation angles; it is the only shape this object draws.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"), mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
        builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"), mGLFX.getParameter("rotateAngleZ"));
        QuadRenderer plane = builder.build();
        mGLShapeList.add(plane);
    }

    @Override
    public void drawRenderObj(Map<String, Object> map) {
        boolean renderToFBO = (Boolean) map.get("renderToFBO");
        String[] oesNameList = (String[]) map.get("oesNameList");
        int[] oesTexIDList = (int[]) map.get("oesTexIDList");
        String[] fboNameList = (String[]) map.get("fboNameList");
        int[] fboTexIDList = (int[]) map.get("fboTexIDList");
        float[] projectionMatrix = (float[]) map.get("projectionMatrix");
        float[] viewMatrix = (float[]) map.get("viewMatrix");
        String renderMode = (String) map.get("renderMode");

        // Nothing is bound or drawn while the program handle is -1. The render mode picks the
        // target: the output framebuffer, cleared to opaque black first, or the primary
        // framebuffer; any other mode keeps whatever binding is current.
        if (this.mProgramObject != -1) {
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);
            GLES20.glUseProgram(this.mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", this.mProgramObject);

            // Each texture binding registered in mHandlerMap attaches itself to this program
            // before the input textures are attached.
            Iterator<UniformTextureBinding> it = mHandlerMap.keySet().iterator();
            while (it.hasNext()) {
                UniformTextureBinding handler = it.next();
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Names and IDs pair by index; the loop stops at the shorter array, so surplus entries
            // are ignored.
            for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
                attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
            }

            for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
                attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
            }

            int matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            // These two values come from prepare; a uniform the shader lacks gives location -1,
            // which GL ignores on upload.
            matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_ATanTarget");
            GLES20.glUniform1i(matrixHandle, mATanTarget);

            matrixHandle = GLES20.glGetUniformLocation(mProgramObject, "u_Tolerance");
            GLES20.glUniform1i(matrixHandle, mTolerance);

            for (QuadRenderer shape : mGLShapeList) {
                shape.drawWithMatrix(mProgramObject, renderToFBO);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }

    @Override
    public void prepare(Map<String, Object> map) {
        super.prepare(map);

        ColorParam colorParam = (ColorParam) mGLFX.getParameter("IDS_Vi_Param_fColor_Name");
        float mr = (float) (colorParam.getRed()) / 255.0f;
        float mg = (float) (colorParam.getGreen()) / 255.0f;
        float mb = (float) (colorParam.getBlue()) / 255.0f;

        // U and V chroma weights of the BT.601 RGB to YUV conversion; luma is not needed for a hue
        // angle.
        final float M_RtoU = -0.169f, M_RtoV = 0.5f;
        final float M_GtoU = -0.331f, M_GtoV = -0.419f;
        final float M_BtoU = 0.5f, M_BtoV = -0.081f;
        float u = M_RtoU * mr + M_GtoU * mg + M_BtoU * mb;
        float v = M_RtoV * mr + M_GtoV * mg + M_BtoV * mb;

        // hue angle of the target color in degrees
        mATanTarget = (int) ((Math.atan2((double) u, (double) v)) * (180 / (float) Math.PI));
        // atan2 returns -180 to 180 degrees and the int cast truncates toward zero, so negative
        // angles are moved up by 360. Pure red (1, 0, 0) gives u = -0.169 and v = 0.5, about -18.7
        // degrees, cast to -18, stored as 342.
        if (mATanTarget < 0) { mATanTarget = mATanTarget + 360; }

        int range = ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Range_Name")).getValue();
        mTolerance = 180 - range;
    }
}
