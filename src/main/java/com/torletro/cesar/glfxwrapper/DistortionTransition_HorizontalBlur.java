/*
 * Builds a two-image transition that blurs the frame horizontally, switches from the first image
 * to the second at the midpoint of progress, and brightens the frame at strong distortion.
 * getMaxSampleCount records preview or production mode, and updateDistortionParameters fills the
 * per-sample progress arrays. updateUniforms then chooses the weight table that matches the mode
 * and the sample count, and FRAGMENT_HORIZONTAL_BLUR sums the weighted taps on each side of the
 * pixel.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_HorizontalBlur
    extends DistortionTransition_SinglePlane
{
    /**
     * Tap 0 reads the pixel itself with weight u_weights[0]. Each later tap i reads two texels at
     * x ± shift, both with weight u_weights[i], where shift = 0.25/u_sampleCount ·
     * u_distortionProgress[i] · i; with 5 samples and distortion 1, tap 4 reaches 0.2 to each
     * side. A tap reads u_texture0 below total progress 0.5 and u_texture1 otherwise. Any excess
     * of u_distortionProgress[0] over 0.3 is added to every channel, so 0.8 adds 0.5.
     */
    public final static String FRAGMENT_HORIZONTAL_BLUR =
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision highp float;\n" +
        "varying vec2 v_texCoords;\n" +
        "uniform sampler2D u_texture0;\n" +
        "uniform sampler2D u_texture1;\n" +
        "uniform int u_sampleCount;\n" +
        "uniform float u_totalProgress[30];\n" +
        "uniform float u_distortionProgress[30];\n" +
        "uniform float u_weights[30];\n" +
        "\n" +
        "void main(){\n" +
        "    vec3 color;\n" +
        "\n" +
        "    float shiftRangeBase = 0.25 / float(u_sampleCount);\n" +
        "    if ( u_totalProgress[0] < 0.5 ) {\n" +
        "        color = texture2D(u_texture0, v_texCoords).rgb * u_weights[0];\n" +
        "    } else {\n" +
        "        color = texture2D(u_texture1, v_texCoords).rgb * u_weights[0];\n" +
        "    }\n" +
        "    for ( int i = 1; i < u_sampleCount; i++ ) {\n" +
        "        float shift = shiftRangeBase * u_distortionProgress[i] * float(i);\n" +
        "        if ( u_totalProgress[i] < 0.5 ) {\n" +
        "            color += texture2D(u_texture0, vec2(v_texCoords.x + shift, v_texCoords.y)).rgb * u_weights[i];\n" +
        "            color += texture2D(u_texture0, vec2(v_texCoords.x - shift, v_texCoords.y)).rgb * u_weights[i];\n" +
        "        } else {\n" +
        "            color += texture2D(u_texture1, vec2(v_texCoords.x + shift, v_texCoords.y)).rgb * u_weights[i];\n" +
        "            color += texture2D(u_texture1, vec2(v_texCoords.x - shift, v_texCoords.y)).rgb * u_weights[i];\n" +
        "        } \n" +
        "    }\n" +
        "\n" +
        "    float colorAdjust = ( u_distortionProgress[0] > 0.3 )? ( u_distortionProgress[0] - 0.3 ): 0.0;\n" +
        "    color += vec3(colorAdjust, colorAdjust, colorAdjust);\n" +
        "    gl_FragColor = vec4(color, 1.0);\n" +
        "}";

    public final static int _HORIZONTAL_BLUR_SAMPLE_COUNT_FOR_PREVIEW = 5;
    /**
     * Besides returning 15 or 5, this stores the mode that updateUniforms later uses to choose the
     * weight table. Until it is called, the flag stays false and the preview table is used.
     */
    public int getMaxSampleCount(boolean bIsProduction) {
        m_bIsProduction = bIsProduction;
        return bIsProduction? _HORIZONTAL_BLUR_SAMPLE_COUNT_FOR_PRODUCTION: _HORIZONTAL_BLUR_SAMPLE_COUNT_FOR_PREVIEW;
    }

    public final static int _HORIZONTAL_BLUR_SAMPLE_COUNT_FOR_PRODUCTION = 15;
    public final static float [] WEIGHTS_FOR_ONE_SAMPLE = {
        1
    };
    /**
     * The centre weight is used once and every other weight twice. As a result the preview table
     * sums to 1.000001 and the production table to 1.0, which keeps the blurred brightness level
     * before the boost.
     */
    public final static float [] WEIGHTS_FOR_PREVIW = {
        0.221569f, 0.190631f, 0.121403f, 0.057223f, 0.019959f
    };
    public final static float [] WEIGHTS_FOR_PRODUCTION = {
        0.069562f, 0.068538f, 0.065556f, 0.060872f, 0.054872f,
        0.048017f, 0.040791f, 0.033640f, 0.026932f, 0.020932f,
        0.015793f, 0.011568f, 0.008225f, 0.005678f, 0.003805f
    };

    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;
    public boolean      m_bIsProduction;

    public DistortionTransition_HorizontalBlur( Map<String, Object> properties ) {

        super(properties);
    }

    public void init() {

        super.init();

        m_lMaxTransitionDuration = 800000;

        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
    }

    public void updateDistortionParameters(float fStartProgress, float fEndProgress, float fProgressDiff) {

        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fProgressDiff);

        float fTotalProgress;
        float fStepRatio = 1.0f / ((float)m_sampleCount);
        float fDistortionProgress;
        // step position accumulated per sample
        float fStepSum = fStepRatio;
        // The first half of progress is eased by the first curve at input 2t, and the second half
        // by the second curve at input 2(t − 0.5); for example t = 0.75 eases 0.5 with the second
        // curve.
        for ( int i = 0; i < m_sampleCount; i++, fStepSum += fStepRatio ) {

            fTotalProgress = fStartProgress + fStepSum * (fEndProgress-fStartProgress);
            m_TotalProgress[i] = fTotalProgress;
            if ( fTotalProgress < 0.5f ) {
                fDistortionProgress = m_easeFunction1.getEasedValue(fTotalProgress * 2.0f);
            }
            else {
                fDistortionProgress = m_easeFunction2.getEasedValue((fTotalProgress - 0.5f) * 2.0f);
            }
            m_DistortionProgress[i] = fDistortionProgress;
        }
    }

    public void updateUniforms() {

        int nWeightsLoc;

        nWeightsLoc = GLES20.glGetUniformLocation(mProgramObject, "u_weights");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        // glUniform1fv reads m_sampleCount floats from the chosen table. With a single sample,
        // weight 1 keeps the unshifted tap at full brightness.
        if ( 1 == m_sampleCount ) {
            GLES20.glUniform1fv(nWeightsLoc, m_sampleCount, WEIGHTS_FOR_ONE_SAMPLE, 0);
        }
        else if ( m_bIsProduction ) {
            GLES20.glUniform1fv(nWeightsLoc, m_sampleCount, WEIGHTS_FOR_PRODUCTION, 0);
        }
        else {
            GLES20.glUniform1fv(nWeightsLoc, m_sampleCount, WEIGHTS_FOR_PREVIW, 0);
        }
        GLRenderThread.checkGlError("glUniform1fv", new Object[0]);
    }

    public String getFragmentShaderCode() {

        return FRAGMENT_HORIZONTAL_BLUR;
    }
}
