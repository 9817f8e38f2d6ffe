/*
 * Draws one plane whose vertex coordinates run from zero up to the horizontal and vertical counts
 * read from two float parameters, turned by the three rotateAngle parameters. The constructor
 * builds that plane, and prepare rebuilds it only when either count changes, so mGLShapeList holds
 * a single plane. buildPrograms and rendering make the same check: whether mPreProcessingShape
 * differs from QuadRenderer.INSTANCE. When it does, the main shader gets an offscreen-texture
 * define, and rendering first draws into an offscreen framebuffer whose texture then feeds the
 * output pass.
 */
package com.torletro.cesar.glfxwrapper;

import glfx.param.FloatParam;
import app.gl.render.GLRenderHandlerFx;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Map;

public class TvWall extends GLRenderHandlerFx {

    /**
     * Grid counts the current plane was built from; prepare compares fresh parameter values
     * against these to decide whether to rebuild.
     */
    public float mHorizontalNumber;
    public float mVerticalNumber;

    public TvWall(Map<String, Object> inputResource) {
        super(inputResource);

        mHorizontalNumber = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Hori_N_Name")).getValue();
        mVerticalNumber = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Vert_N_Name")).getValue();

        List<QuadRenderer> list = mGLShapeList;
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();

        // Corners are in grid units, so counts of 3 and 2 give (0,0), (3,0), (0,2) and (3,2).
        float[] vertices = {
                0f, 0f,
                mHorizontalNumber, 0f,
                0f, mVerticalNumber,
                mHorizontalNumber, mVerticalNumber};

        builder.setVertices(vertices);
        builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ"));
        list.add(builder.build());
    }

    @Override
    public void buildPrograms() {
        String mosaicDefines = "";
        // The same test picks the offscreen path in rendering, so the define and the render path
        // match only while both checks agree.
        if (mPreProcessingShape != QuadRenderer.INSTANCE) {
            mosaicDefines += "#define HAS_OFFSCREEN_TEXTURE \n";
        }

        ShaderSpec mosaic = new ShaderSpec(
                "vertex",
                "",
                "fragment",
                mosaicDefines);

        ShaderSpec mosaicBlurred = new ShaderSpec(
                "vertex",
                "fragment_pre_process");

        buildPrograms(mosaic, mosaicBlurred);
    }

    @Override
    public void prepare(Map<String, Object> currentInputMap) {
        super.prepare(currentInputMap);

        float horizontalNumber = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Hori_N_Name")).getValue();
        float verticalNumber = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Vert_N_Name")).getValue();

        // Need to rebuild tv wall quad when the grid counts changed
        if (horizontalNumber != mHorizontalNumber || verticalNumber != mVerticalNumber) {
            mHorizontalNumber = horizontalNumber;
            mVerticalNumber = verticalNumber;

            // Cleared first so the list keeps one plane; without it, each change of counts would
            // add another plane beside the old ones.
            mGLShapeList.clear();
            List<QuadRenderer> list = mGLShapeList;
            Plane.PlaneBuilder builder = new Plane.PlaneBuilder();

            float[] vertices = {
                    0f, 0f,
                    mHorizontalNumber, 0f,
                    0f, mVerticalNumber,
                    mHorizontalNumber, mVerticalNumber};

            builder.setVertices(vertices);
            builder.setRotation(mGLFX.getParameter("rotateAngleX"),
                    mGLFX.getParameter("rotateAngleY"),
                    mGLFX.getParameter("rotateAngleZ"));
            list.add(builder.build());
        }
    }

    @Override
    public void rendering(Map<String, Object> currentInputMap) {
        if (mPreProcessingShape != QuadRenderer.INSTANCE) {
            int clipTexID = renderTextureToOffScreenFBO(currentInputMap, mPreProcessingShape, 1);
            renderToOutput(currentInputMap, 0, 0, clipTexID);
        } else {
            rendering(currentInputMap, 0, 0);
        }
    }
}
