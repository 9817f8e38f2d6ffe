/*
 * Darkens the picture at the middle of a transition. The fragment shader reads u_texture0 before
 * half progress and u_texture1 after it, then moves each RGB channel by (u_solidColor - 0.5) * 2
 * times that sample's distortion progress. updateDistortionParameters supplies bounce-eased
 * progress values, and updateUniforms adds the solid level after the base class's uniforms.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class GlitchTransition_Blackout extends DistortionTransition_SinglePlane {
    /**
     * With u_solidColor at 0 the offset is minus the ratio: a channel at 0.7 with ratio 0.4
     * becomes 0.3, and ratio 1 subtracts a full unit. Levels above 0.5 would brighten instead.
     * Alpha is left as the texture's average.
     */
    public static final String FRAGMENT_BLACKOUT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform float u_solidColor;\n" +
            "\n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        vec4 frameColor;\n" +
            "        if ( u_totalProgress[i] < 0.5 ) {\n" +
            "            frameColor = texture2D(u_texture0, v_texCoords);\n" +
            "        } else {\n" +
            "            frameColor = texture2D(u_texture1, v_texCoords);;\n" +
            "        } \n" +
            "        float ratio = u_distortionProgress[i];\n" +
            "        frameColor.r = frameColor.r + ( u_solidColor - 0.5 ) * ratio * 2.0;\n" +
            "        frameColor.g = frameColor.g + ( u_solidColor - 0.5 ) * ratio * 2.0;\n" +
            "        frameColor.b = frameColor.b + ( u_solidColor - 0.5 ) * ratio * 2.0;\n" +
            "        color += frameColor;\n" +
            "    }\n" +
            "\n" +
            "    color /= float(u_sampleCount);\n" +
            "    gl_FragColor = color;\n" +
            "}";

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_BLACKOUT;
    }

    public EaseFunction m_easeFunction1, m_easeFunction2;
    /**
     * Level sent to u_solidColor; 0.5 would leave colours unchanged, and init sets it to 0.
     */
    public float        m_fSolidColor;

    public GlitchTransition_Blackout(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 1000000L;
        m_easeFunction1 = new EaseFunction.BounceEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.BounceEaseIn());

        m_fSolidColor = 0.0f;
    }

    @Override
    public void updateDistortionParameters(float fTimePosition, float fDuration, float fLastGlitchAlpha) {
        m_sampleCount = getSampleCount(fTimePosition, fDuration, fLastGlitchAlpha);

        float fTimeInterval = 1.0f / m_sampleCount;
        float fNormalizedTimePos = fTimeInterval;
        for ( int i = 0; i < m_sampleCount; i++ ) {
            // Progress steps evenly from fTimePosition to fDuration. For example, one sample with
            // fTimePosition 0.3 and fDuration 0.6 gives total progress 0.6.
            float totalProgress = (fDuration - fTimePosition) * fNormalizedTimePos + fTimePosition;
            m_TotalProgress[i] = totalProgress;

            // Below 0.5 the first bounce curve gets total * 2; from 0.5 up the second gets (total
            // - 0.5) * 2, so 0.6 becomes 0.2.
            float distortionProgress= ( totalProgress < 0.5 ) ?
                                      m_easeFunction1.getEasedValue(totalProgress * 2.0f)                       // fade out
                                      : m_easeFunction2.getEasedValue((totalProgress - 0.5f) * 2.0f);           // fade in

            m_DistortionProgress[i] = distortionProgress;

            fNormalizedTimePos += fTimeInterval;
        }
    }

    @Override
    public void updateUniforms() {
        // Base uniforms are set first, then u_solidColor, whose location is looked up on each
        // call.
        super.updateUniforms();
        int h_color = GLES20.glGetUniformLocation(mProgramObject, "u_solidColor");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(h_color, m_fSolidColor);
        GLRenderThread.checkGlError("glUniform2f");
    }

    @Override
    public int getMaxSampleCount(boolean hasBlendingEffects) {
        // Caps this transition at a single sample, so the shader's average covers one lookup per
        // sample cap.
        return 1;
    }
}
