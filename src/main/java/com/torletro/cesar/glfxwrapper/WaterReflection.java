/*
 * Renders a cropped, rotated plane through a shader compiled with orientation and pre-processing
 * defines, and can first run a pre-processing pass into an off-screen texture. The constructor
 * also registers a linearly interpolated Progress uniform, labelled fProgress in GLSL. The
 * orientation read in buildPrograms() is fixed into the compiled program. rendering() chooses its
 * path with the same mPreProcessingShape test used when building.
 */
package com.torletro.cesar.glfxwrapper;

import app.gl.render.GLRenderHandlerFx;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;

import java.util.Map;

public class WaterReflection extends GLRenderHandlerFx {
    public WaterReflection(Map<String, Object> params) {
        super(params);
        Plane.PlaneBuilder planeBuilder = new Plane.PlaneBuilder();
        planeBuilder.setBounds(
                mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        planeBuilder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ")
        );
        mGLShapeList.add(planeBuilder.build());
        // The Progress parameter is stored as a uniform and interpolated linearly, so it is sent
        // to the shader as the float fProgress.
        GlfxParam fProgressParam   = new FloatParam(1.0f, 0.0f, 0.0f);
        fProgressParam.setStorage(GlfxParam.GlslType.UNIFORM);
        fProgressParam.setLabel  ("fProgress");
        fProgressParam.setName      ("Progress");
        fProgressParam.setInterpolationName(GlfxParam.Interpolation.LINEAR.toString());
        mGLFX.addParameter(fProgressParam);
    }

    @Override
    public void buildPrograms() {

        GlfxParam orientationParam = mGLFX.getParameter("orientationAngle");
        // Only exactly 90, 180 and 270 add a define. An angle of 0, any other angle, or a missing
        // parameter compiles without one, and no wrapping into [0, 360) happens here.
        mOrientationAngle = 0.f;
        if (orientationParam != null) {
            mOrientationAngle = ((FloatParam) orientationParam).getValue();
        }
        String orientationBinding = "";
        if (mOrientationAngle == 90.f) {
            orientationBinding = "#define ORIENTATION_90 \n";
        } else if (mOrientationAngle == 180.f) {
            orientationBinding = "#define ORIENTATION_180 \n";
        } else if (mOrientationAngle == 270.f) {
            orientationBinding = "#define ORIENTATION_270 \n";
        }

        // HAS_OFFSCREEN_TEXTURE is defined only when a pre-processing shape exists, which matches
        // the branch taken in rendering().
        ShaderSpec shaderSpec = new ShaderSpec(
                "vertex",
                "",
                "fragment",
                (mPreProcessingShape != QuadRenderer.INSTANCE ? "#define HAS_OFFSCREEN_TEXTURE \n" : "") + orientationBinding
        );
        ShaderSpec mPreShaderSpec = new ShaderSpec(
                "vertex",
                "fragment_pre_process"
        );
        buildPrograms(shaderSpec, mPreShaderSpec);
    }

    @Override
    public void rendering(Map<String, Object> params) {

        if (mPreProcessingShape != QuadRenderer.INSTANCE) {
            // need pre-processing
            final int outputTex =  renderTextureToOffScreenFBO(params, mPreProcessingShape, 1);
            renderToOutput(params, 0, 0, outputTex);
        } else {
            // no pre-processing
            rendering(params, 0, 0);
        }
    }
}
