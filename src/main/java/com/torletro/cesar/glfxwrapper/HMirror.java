/*
 * Feeds a shader a horizontal region, chosen from the inverse and x-offset parameters, and draws
 * it on one cropped, rotated plane. prepare turns those two parameters into left and right edges
 * in mfRegionLeft and mfRegionRight. drawRenderObj then uploads the edges, the matrices and the
 * orientation angle as uniforms before drawing. prepare must run before drawRenderObj to make the
 * region current; until it runs both edges are 0.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.BoolParam;
import glfx.param.FloatParam;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;

/**
 * Horizontal Mirror GL Effect Renderer Object Class
 */
public class HMirror extends GLRenderObject {
    public static final String DEBUG_TAG = "HMirror";

    public static final boolean ENABLE_DEBUG_LOG = false;

    /**
     * Region edges as fractions of the width; an offset within 0 to 1 keeps both inside 0 to 1.
     */
    public float mfRegionLeft;
    public float mfRegionRight;

    /**
     * Create a Horizontal Mirror GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    public HMirror (Map<String, Object> args) {
        super(args);

        List<QuadRenderer> shapes = mGLShapeList;
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();

        // set plane cropping
        planeBuilder.setBounds(mGLFX.getParameter("cropLeft"),
                               mGLFX.getParameter("cropTop"),
                               mGLFX.getParameter("cropWidth"),
                               mGLFX.getParameter("cropHeight"));

        // set plane rotation
        planeBuilder.setRotation(mGLFX.getParameter("rotateAngleX"),
                                 mGLFX.getParameter("rotateAngleY"),
                                 mGLFX.getParameter("rotateAngleZ"));

        shapes.add(planeBuilder.build());
    }

    @Override
    public void prepare(Map<String, Object> args) {
        super.prepare(args);

        // Both parameters are cast without a null check, so they must exist with these types.
        boolean  bInverse = ((BoolParam) mGLFX.getParameter("IDS_Vi_Param_Inverse_Name")).getValue();
        float fXOffset = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_XOffset_Name")).getValue();

        // In all four branches the region's width is min(offset, 1 - offset): inverse starts the
        // region at the offset, non-inverse ends it there.
        if (bInverse) {
            // Inverse examples: offset 0.3 gives [0.3, 0.6], and offset 0.7 gives [0.7, 1.0].
            if (fXOffset < 0.5) {
                mfRegionLeft = fXOffset;
                mfRegionRight = fXOffset * 2.0f;
            }
            else {
                mfRegionLeft = fXOffset;
                mfRegionRight = 1.0f;
            }
        }
        else {
            // Non-inverse examples: offset 0.3 gives [0.0, 0.3], and offset 0.7 gives [0.4, 0.7].
            if (fXOffset < 0.5) {
                mfRegionLeft = 0.0f;
                mfRegionRight = fXOffset;

            }
            else {
                mfRegionLeft = 2.0f * fXOffset - 1.0f;
                mfRegionRight = fXOffset;
            }
        }

        // At either end the region shrinks to nothing, e.g. offset 0 gives [0, 0] and offset 1
        // gives [1, 1]. These clamps widen it to [0, 0.001] or [0.999, 1], and they fire only on
        // exact 0.0 or 1.0 edges.
        if (mfRegionLeft == 0.0f) {
            mfRegionRight = Math.max(0.001f, mfRegionRight);
        }

        if (mfRegionRight == 1.0f) {
            mfRegionLeft = Math.min(0.999f, mfRegionLeft);
        }
    }

    /**
     * Draw GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    @Override
    public void drawRenderObj(Map<String, Object> args) {
        int[] oesTexIDList = (int[]) args.get("oesTexIDList");
        String[] oesNameList = (String[]) args.get("oesNameList");
        int[] fboTexIDList = (int[]) args.get("fboTexIDList");
        String[] fboNameList = (String[]) args.get("fboNameList");

        float[] pMatrix = (float[]) args.get("projectionMatrix");
        float[] vMatrix = (float[]) args.get("viewMatrix");
        boolean isRenderToFBO = (boolean) args.get("renderToFBO");
        String renderMode = (String) args.get("renderMode");

        // With mProgramObject at -1 the method returns before any GL call, so nothing is drawn.
        if (mProgramObject == -1)
            return;

        // FBO mode clears this object's output texture to opaque black before drawing, and screen
        // mode binds the primary framebuffer; any other mode keeps the current binding.
        if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())){
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:"+0);
        }

        //render parent surfaces
        int nActiveCount = 0;

        GLRenderThread.setActiveCount(nActiveCount);
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // bind input textures
        for (int i = 0; i<oesNameList.length && i<oesTexIDList.length; i++) {
            // Names and IDs pair by index up to the shorter array, and surplus entries are
            // skipped.
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i<fboNameList.length && i<fboTexIDList.length; i++) {
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
        }

        int pMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(pMatrixLoc, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        int vMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(vMatrixLoc, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");

        // Edges come from the last prepare call and are not recomputed here.
        int u_RegionLeftLoc = GLES20.glGetUniformLocation(mProgramObject, "u_RegionLeft");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(u_RegionLeftLoc, mfRegionLeft);
        GLRenderThread.checkGlError("glUniform1f");
        debugLog("Uniform u_RegionLeft(location %d): %f", u_RegionLeftLoc, mfRegionLeft);

        int u_RegionRightLoc = GLES20.glGetUniformLocation(mProgramObject, "u_RegionRight");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(u_RegionRightLoc, mfRegionRight);
        GLRenderThread.checkGlError("glUniform1f");
        debugLog("Uniform u_RegionRight(location %d): %f", u_RegionRightLoc, mfRegionRight);

        FloatParam orientationAngleObj = (FloatParam)mGLFX.getParameter("orientationAngle");
        // A missing orientationAngle parameter counts as 0, and the angle is sent in turns, e.g.
        // 90 degrees becomes 0.25.
        float orientationAngle = orientationAngleObj!=null?orientationAngleObj.getValue():0.0f;
        int u_orientationAngleLoc = GLES20.glGetUniformLocation(mProgramObject, "u_OrientationAngle");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(u_orientationAngleLoc, orientationAngle/360.0f);
        GLRenderThread.checkGlError("glUniform1f");
        debugLog("Uniform u_RegionRight(location %d): %f", u_orientationAngleLoc, orientationAngle/360.0f);

        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, isRenderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    /**
     * The body is empty, so the logging calls in drawRenderObj produce no output, though their
     * arguments are still evaluated.
     */
    public static void debugLog(String msg, Object... args) {
    }
}
