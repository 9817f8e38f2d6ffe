/*
 * Draws a grid effect on one plane, cropped and rotated by the effect's crop and rotate
 * parameters. The constructor builds the plane, and init caches the view's aspect ratio in mRatio.
 * drawRenderObj binds the target framebuffer, the program, the uniform handlers, the input
 * textures and the matrices. It then turns the width, height and line-width parameters into four
 * grid uniforms and draws the plane. init must run before drawRenderObj, because mRatio stays 0
 * until then and the vertical line thickness would be zero.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.IntParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid GL Effect Renderer Object Class
 */
public class GridEfx extends GLRenderObject {
    /**
     * View width over view height, set in init; it converts the horizontal line thickness into the
     * vertical one, e.g. 1280/720 gives about 1.778.
     */
    public float mRatio;

    /**
     * Create a Grid GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    public GridEfx(Map<String, Object> args) {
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

        // The shape list gets a single plane, and drawRenderObj draws each listed shape with the
        // same uniforms.
        shapes.add(planeBuilder.build());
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

        // With mProgramObject at -1 the method returns before binding anything, so nothing is
        // drawn.
        if (mProgramObject == -1)
            return;

        // FBO mode draws into this object's output texture after clearing it to opaque black, and
        // screen mode binds the primary framebuffer; any other mode leaves the current framebuffer
        // bound.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:" + 0);
        }

        // render parent surfaces
        int nActiveCount = 0;

        GLRenderThread.setActiveCount(nActiveCount);
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

        // Each key of mHandlerMap is cast to UniformTextureBinding and bound to the program on
        // every draw.
        Set entries = mHandlerMap.keySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            UniformTextureBinding handle = (UniformTextureBinding) iter.next();
            handle.bindToProgram(mProgramObject);
            GLRenderThread.checkGlError("Handler doWork");
        }

        // bind input textures
        for (int i=0; i<oesNameList.length && i<oesTexIDList.length; i++) {
            // Names and texture IDs are paired by index, only up to the shorter array's length, so
            // extra entries in either array are ignored.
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

        // Cell sizes are the parameters over 320 and 240, e.g. a width of 32 and a height of 24
        // both give 0.1.
        float nbHCells = (float) ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Width_Name")).getValue() / 320.0f;
        float nbVCells = (float) ((IntParam) mGLFX.getParameter("IDS_Vi_Param_Height_Name")).getValue() / 240.0f;
        // A positive line width below 2 is raised to 2, e.g. 1 becomes 2, while zero or negative
        // values pass unchanged.
        int gridLineWidth = ((IntParam) mGLFX.getParameter("IDS_Vi_Param_LineWidth_Name")).getValue();
        if (gridLineWidth > 0)
            gridLineWidth = Math.max(2, gridLineWidth);
        // Line thickness in the same 320-based unit, e.g. 2 gives 0.00625.
        float gridWidth = (float) gridLineWidth / 320.0f;

        float gridHeight = gridWidth * mRatio;
        // Each axis gets cell size plus line thickness, e.g. 0.1 + 0.00625 = 0.10625 horizontally.
        float disX = nbHCells + gridWidth;
        float disY = nbVCells + gridHeight;

        // OpenGL ES ignores glUniform calls whose location is -1, so a shader without one of these
        // uniforms still draws.
        int disXLoc = GLES20.glGetUniformLocation(mProgramObject, "u_DisX");
        GLES20.glUniform1f(disXLoc, disX);
        int disYLoc = GLES20.glGetUniformLocation(mProgramObject, "u_DisY");
        GLES20.glUniform1f(disYLoc, disY);
        int gridWidthLoc = GLES20.glGetUniformLocation(mProgramObject, "u_GridWidth");
        // Line thickness is sent as a fraction of that sum, e.g. 0.00625 / 0.10625 ≈ 0.0588.
        GLES20.glUniform1f(gridWidthLoc, gridWidth / disX);
        int gridHeightLoc = GLES20.glGetUniformLocation(mProgramObject, "u_GridHeight");
        GLES20.glUniform1f(gridHeightLoc, gridHeight / disY);

        for (QuadRenderer shape : mGLShapeList) {
            shape.drawWithMatrix(mProgramObject, isRenderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
    }

    /**
     * Init GL Effect Renderer Object
     *
     * @param args All argument parameters as Hash Map
     */
    @Override
    public void init(Map<String, Object> args) {
        super.init(args);
        // The base init runs first, and this ratio is what drawRenderObj uses for gridHeight.
        mRatio = (float) mViewWidth/(float) mViewHeight;
    }

}
