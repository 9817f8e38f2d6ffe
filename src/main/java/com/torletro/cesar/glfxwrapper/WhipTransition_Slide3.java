package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Slide3 extends WhipTransition_SinglePlane
{
    /**
     * Traced at offset 0.6: x 0.9 becomes 0.3 and reads texture0. x 0.2 becomes -0.4, which is at
     * or below -0.2, so it reads texture1 at 0.8. x 0.5 becomes -0.1 and adds black. y passes
     * through unchanged.
     */
    public static final String FRAGMENT_SLIDE_RIGHT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_X_Scale[30];\n" +
            "uniform float u_X_Skew[30];\n" +
            "uniform float u_X_Translate[30];\n" +
            "uniform float u_Y_Skew[30];\n" +
            "uniform float u_Y_Scale[30];\n" +
            "uniform float u_Y_Translate[30];\n" +
            "uniform float u_slideFactor;\n" +
            "\n" +
            "uniform float fProgress;\n" +
            "\n" +
            "void main(){\n" +
            "\n" +
            "    vec2 texCoords;\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    float ratio = 0.1;\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        texCoords.x = u_X_Scale[i] * v_texCoords.x + u_X_Skew[i]  * v_texCoords.y + u_X_Translate[i];\n" +
            "        texCoords.y = u_Y_Skew[i]  * v_texCoords.x + u_Y_Scale[i] * v_texCoords.y + u_Y_Translate[i];\n" +
            "\n" +
            "        // optimized for slide-right case\n" +
            "        if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 )) {\n" +
            "            color += texture2D(u_texture0, texCoords);\n" +
            "        } else if ( texCoords.x <= ( 1.0 - u_slideFactor )) {\n" +
            "            texCoords.x += u_slideFactor;\n" +
            "            color += texture2D(u_texture1, texCoords);\n" +
            "        } else {\n" +
            "            color += vec4(0);\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";

    /**
     * Sent to the shader through updateUniforms, where the black band's width is this value minus
     * 1. At eased progress 1 the offset of 1.2 brings every x of texture1 back into [0,1].
     */
    public final float m_fSlideFactor = 1.2f;
    public EaseFunction m_easeFunction;

    public WhipTransition_Slide3(Map<String, Object> config)
    {
        super(config);
    }

    @Override
    public void init()
    {
        super.init();

        m_lMaxTransitionDuration = 400000;
        // Both assignments come after super.init() so they override the base's values, and
        // updateMotionParameters depends on the ease function set here.
        m_easeFunction           = new EaseFunction.CubicEaseInOut();
    }

    @Override
    public String getFragmentShaderCode()
    {
        return FRAGMENT_SLIDE_RIGHT;
    }

    @Override
    public void updateUniforms()
    {
        // glUniform1f writes to the program in use, so this must run while the shader program is
        // bound.
        int slideFactorHandle = GLES20.glGetUniformLocation(mProgramObject, "u_slideFactor");
        GLRenderThread.checkGlError("glGetUniformLocation");

        GLES20.glUniform1f(slideFactorHandle, m_fSlideFactor);
        GLRenderThread.checkGlError("glUniform1f");
    }

    @Override
    public void updateMotionParameters(float startProgress, float endProgress, float videoDurationInSec)
    {
        Matrix transformMatrix = new Matrix();
        m_sampleCount = getSampleCount(startProgress, endProgress, videoDurationInSec);
        float stepProgress = 1.0f / m_sampleCount;
        // Samples land at the end of each equal step: 3 samples from 0.0 to 0.9 give totalProgress
        // 0.3, 0.6 and 0.9.
        float fCurProgress = stepProgress;
        float[] matrixValues = new float[9];

        for ( int i = 0; i < m_sampleCount; i++ ) {
            // calculate slide offset
            float totalProgress = startProgress + fCurProgress * (endProgress - startProgress);
            // A negative x translation moves the sample points left, so each pixel shows content
            // from further left and the picture appears to move right.
            float scaleFactor = m_easeFunction.getEasedValue(totalProgress) * m_fSlideFactor;

            // calculate translation
            transformMatrix.setTranslate(-scaleFactor, 0.0f);

            // store to sample vectors
            transformMatrix.getValues(matrixValues);

            m_X_Scale[i]     = matrixValues[Matrix.MSCALE_X];
            m_X_Skew[i]      = matrixValues[Matrix.MSKEW_X];
            m_X_Translate[i] = matrixValues[Matrix.MTRANS_X];

            m_Y_Scale[i]     = matrixValues[Matrix.MSCALE_Y];
            m_Y_Skew[i]      = matrixValues[Matrix.MSKEW_Y];
            m_Y_Translate[i] = matrixValues[Matrix.MTRANS_Y];

            fCurProgress += stepProgress;
        }
    }

}
