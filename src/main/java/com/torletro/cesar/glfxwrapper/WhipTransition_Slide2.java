package com.torletro.cesar.glfxwrapper;

import android.graphics.Matrix;
import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class WhipTransition_Slide2 extends WhipTransition_SinglePlane
{
    /**
     * Traced at offset 0.6: y 0.8 becomes 0.2 and reads texture0. y 0.3 becomes -0.3, which is at
     * or below -0.2, so it reads texture1 at 0.9. y 0.5 becomes -0.1 and adds black. Only the
     * first u_sampleCount of the 30 entries in each array are read.
     */
    public static String FRAGMENT_SLIDE_DOWN =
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
            "        // optimized for slide-down case\n" +
            "        if ( texCoords.y >= 0.0 ) {\n" +
            "            color += texture2D(u_texture0, texCoords);\n" +
            "        } else if ( texCoords.y <= ( 1.0 - u_slideFactor )) {\n" +
            "            texCoords.y += u_slideFactor;\n" +
            "            color += texture2D(u_texture1, texCoords);\n" +
            "        } else {\n" +
            "            color += vec4(0);\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";

    /**
     * At full eased progress the offset equals this 1.2, which maps y in [0,1] to [-1.2,-0.2], so
     * texture1 fills the whole frame.
     */
    public final float m_fSlideFactor = 1.2f;
    public EaseFunction m_easeFunction;

    public WhipTransition_Slide2(Map<String, Object> config)
    {
        super(config);
    }

    @Override
    public void init()
    {
        super.init();

        m_lMaxTransitionDuration = 400000;
        // These are set after super.init() so they replace any values the base assigns, and
        // updateMotionParameters needs the ease function.
        m_easeFunction           = new EaseFunction.CubicEaseInOut();
    }

    @Override
    public String getFragmentShaderCode()
    {
        return FRAGMENT_SLIDE_DOWN;
    }

    @Override
    public void updateUniforms()
    {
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
        // Starting one step in means startProgress itself is never sampled: with 4 samples from
        // 0.2 to 0.6, totalProgress is 0.3, 0.4, 0.5 and 0.6.
        float fCurProgress = stepProgress;
        float[] matrixValues = new float[9];

        for ( int i = 0; i < m_sampleCount; i++ ) {
            // calculate slide offset
            float totalProgress = startProgress + fCurProgress * (endProgress - startProgress);
            float scaleFactor = m_easeFunction.getEasedValue(totalProgress) * m_fSlideFactor;

            // calculate translation
            transformMatrix.setTranslate(0.0f, -scaleFactor);

            // store to sample vectors
            transformMatrix.getValues(matrixValues);

            // The shader rebuilds each coordinate from these six entries as scale times its own
            // axis, plus skew times the other axis, plus translate.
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
