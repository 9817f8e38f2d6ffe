/*
 * Builds a two-image transition that slides a strip of alternating copies of both images to the
 * left while warping their distance from a centre point. updateDistortionParameters computes two
 * values per sample: a warp strength that ramps up, holds and ramps down, and a separately eased
 * slide amount. updateUniforms uploads the centre and the slide array, and
 * FRAGMENT_HORIZONTAL_SPIN averages one lookup per sample.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_HorizontalSpin
    extends DistortionTransition_SinglePlane
{
    /**
     * distUpdate maps distance d to scale·d³ + scale·d² + (1 − 2·scale)·d, with scale = −0.6·p, so
     * d = 1 stays at 1; for p = 1 and d = 0.5 it gives 0.875. The warped x is then moved left by 5
     * × u_warpingProgress[i] and wrapped into one of six unit bands that alternate u_texture0 and
     * u_texture1. For example x = 0.3 with warping 0.2 becomes −0.7, which reads u_texture1 at x
     * 0.3.
     */
    public final static String FRAGMENT_HORIZONTAL_SPIN =
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision highp float;\n" +
        "varying vec2 v_texCoords;\n" +
        "uniform sampler2D u_texture0;\n" +
        "uniform sampler2D u_texture1;\n" +
        "uniform int u_sampleCount;\n" +
        "uniform float u_totalProgress[30];\n" +
        "uniform float u_distortionProgress[30];\n" +
        "uniform float u_warpingProgress[30];\n" +
        "uniform vec2 u_centerCoords;\n" +
        "\n" +
        "float distUpdate(float dist, int step) {\n" +
        "    float scale = u_distortionProgress[step] * -0.6;\n" +
        "    float scale2 = 1.0 - scale - scale;\n" +
        "    float Dist1 = scale * dist;\n" +
        "    float Dist2 = ( Dist1 + scale ) * dist;\n" +
        "    return (( Dist2 + scale2 ) * dist);\n" +
        "}\n" +
        " \n" +
        "void main(){\n" +
        "    vec4 color = vec4(0.0);\n" +
        "    vec2 vecDiff = ( v_texCoords - u_centerCoords ); \n" +
        "    float distDiff = length(vecDiff);\n" +
        "    vec2 baseVector;\n" +
        "    if (distDiff > 0.0) {\n" +
        "        baseVector = vecDiff / distDiff;\n" +
        "    } else {\n" +
        "        baseVector = vec2(0.0, 0.0);\n" +
        "    }\n" +
        "\n" +
        "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
        "        float newDist = distUpdate(distDiff, i);\n" +
        "        vec2 texCoords = baseVector * newDist + u_centerCoords;\n" +
        "        texCoords.x -= u_warpingProgress[i] * 5.0;\n" +
        "        if ( texCoords.x > 0.0 ) {\n" +
        "            color += texture2D(u_texture0, texCoords);\n" +
        "        } else if ( texCoords.x > -1.0 ) {\n" +
        "            texCoords.x += 1.0;\n" +
        "            color += texture2D(u_texture1, texCoords);\n" +
        "        } else if ( texCoords.x > -2.0 ) {\n" +
        "            texCoords.x += 2.0;\n" +
        "            color += texture2D(u_texture0, texCoords);\n" +
        "        } else if ( texCoords.x > -3.0 ) {\n" +
        "            texCoords.x += 3.0;\n" +
        "            color += texture2D(u_texture1, texCoords);\n" +
        "        } else if ( texCoords.x > -4.0 ) {\n" +
        "            texCoords.x += 4.0;\n" +
        "            color += texture2D(u_texture0, texCoords);\n" +
        "        } else {\n" +
        "            texCoords.x += 5.0;\n" +
        "            color += texture2D(u_texture1, texCoords);\n" +
        "        }\n" +
        "\n" +
        "    }\n" +
        "\n" +
        "    gl_FragColor = color / float(u_sampleCount);\n" +
        "}";

    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    /**
     * Per-sample slide amounts for u_warpingProgress, sized like the 30-entry shader array and
     * filled by updateDistortionParameters.
     */
    public float[] m_WarpingProgress = new float[30];

    public DistortionTransition_HorizontalSpin( Map<String, Object> properties ) {

        super(properties);
    }

    public void init() {

        super.init();

        m_lMaxTransitionDuration = 1400000;

        m_easeFunction1 = new EaseFunction.QuadraticEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.QuadraticEaseInOut());
    }

    public void updateDistortionParameters(float fStartProgress, float fEndProgress, float fProgressDiff) {

        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fProgressDiff);

        float fTotalProgress;
        float fStepRatio = 1.0f / ((float)m_sampleCount);
        float fDistortionProgress;
        // step position accumulated per sample
        float fStepSum = fStepRatio;
        // Samples sit at start + k/n·(end − start) for k = 1..n, so n = 2 over the range 0.2..0.4
        // gives 0.3 and 0.4.
        for ( int i = 0; i < m_sampleCount; i++, fStepSum += fStepRatio ) {

            fTotalProgress = fStartProgress + fStepSum * (fEndProgress-fStartProgress);
            m_TotalProgress[i] = fTotalProgress;
            // Warp strength eases in over the first quarter with the input scaled by 4, stays at 1
            // across the middle half, and eases out over the last quarter. For example t = 0.125
            // eases 0.5 with the first curve, and t = 0.8 eases 0.2 with the second.
            if ( fTotalProgress < 0.25f ) {
                fDistortionProgress = m_easeFunction1.getEasedValue(fTotalProgress * 4.0f);
            }
            else if ( fTotalProgress > 0.75f ) {
                fDistortionProgress = m_easeFunction2.getEasedValue((fTotalProgress - 0.75f) * 4.0f);
            }
            else {
                fDistortionProgress = 1.0f;
            }
            m_DistortionProgress[i] = fDistortionProgress;
            // The slide uses the first curve over the whole 0..1 range, independent of the three
            // warp phases.
            m_WarpingProgress[i] = m_easeFunction1.getEasedValue(fTotalProgress);
        }
    }

    /**
     * nCenterLoc is reused for the u_warpingProgress location. Only the first m_sampleCount slide
     * values are sent, so they come from the latest updateDistortionParameters call.
     */
    public void updateUniforms() {

        int nCenterLoc;

        // custom uniform, center coords
        nCenterLoc = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f(nCenterLoc, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);

        nCenterLoc = GLES20.glGetUniformLocation(mProgramObject, "u_warpingProgress");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform1fv(nCenterLoc, m_sampleCount, m_WarpingProgress, 0);
        GLRenderThread.checkGlError("glUniform1fv", new Object[0]);
    }

    public String getFragmentShaderCode() {

        return FRAGMENT_HORIZONTAL_SPIN;
    }
}
