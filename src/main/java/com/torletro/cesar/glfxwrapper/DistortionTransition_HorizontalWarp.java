/*
 * Builds a two-texture transition: the outgoing frame stretches out from its left edge, the
 * incoming frame settles back from its right edge, and the picture brightens near the switch.
 * updateDistortionParameters fills per-sample progress arrays, and the fragment shader averages
 * u_sampleCount samples of them into one blurred frame.
 */
package com.torletro.cesar.glfxwrapper;

import java.util.Map;

public class DistortionTransition_HorizontalWarp extends DistortionTransition_SinglePlane {

    /**
     * Before progress 0.5 a sample reads u_texture0 at x / (1 + 5d), pinning the left edge, so at
     * d = 1 the pixel x = 0.6 reads 0.1; after it, u_texture1 is read at 1 - (1 - x) / (1 + 5d).
     * Any d above 0.3 adds d - 0.3 to every channel.
     */
    public static final String FRAGMENT_HORIZONTAL_WARP = "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "\n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        if ( u_totalProgress[i] < 0.5 ) {\n" +
            "            float newX = 0.0 + v_texCoords.x  / ( 1.0 + u_distortionProgress[i] * 5.0 );\n" +
            "            color += texture2D(u_texture0, vec2(newX, v_texCoords.y));\n" +
            "        } else {\n" +
            "            float newX = 1.0 - ( 1.0 - v_texCoords.x ) / ( 1.0 + u_distortionProgress[i] * 5.0 );\n" +
            "            color += texture2D(u_texture1, vec2(newX, v_texCoords.y));\n" +
            "        } \n" +
            "        float colorAdjust = ( u_distortionProgress[i] > 0.3 )? ( u_distortionProgress[i] - 0.3 ): 0.0;\n" +
            "        color += vec4(colorAdjust, colorAdjust, colorAdjust, 1.0);\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";

    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public DistortionTransition_HorizontalWarp(Map<String, Object> options) {
        super(options);
    }

    public void init() {
        super.init();
        
        // Assigned after super.init() so it replaces any duration set there.
        m_lMaxTransitionDuration = 800 * 1000;
        m_easeFunction1 = new EaseFunction.QuarticEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.QuarticEaseIn());
    }

    @Override
    public void updateDistortionParameters( float fProgressStart, float fProgressEnd, float fProgressStep ) {
        m_sampleCount = getSampleCount(fProgressStart, fProgressEnd, fProgressStep);
        // Samples sit at (i + 1) / n of the span, so the last equals fProgressEnd; start 0.4, end
        // 0.6, n = 4 gives 0.45, 0.5, 0.55, 0.6.
        float fScaleStep = 1.0f / m_sampleCount;

        float fScaleValue = fScaleStep;
        for (int i = 0; i < m_sampleCount; i++) {
            float fTransitionProgress = fProgressStart + (fProgressEnd - fProgressStart) * fScaleValue;
            m_TotalProgress[i] = fTransitionProgress;
            // Matches the shader's < 0.5 test, so exactly 0.5 takes the incoming half; each half
            // is remapped to 0..1 before easing, e.g. 0.45 becomes 0.9.
            if( fTransitionProgress < 0.5 ) {
                m_DistortionProgress[i] = m_easeFunction1.getEasedValue(fTransitionProgress * 2);
            } else {
                m_DistortionProgress[i] = m_easeFunction2.getEasedValue((fTransitionProgress - 0.5f) * 2);
            }
            fScaleValue += fScaleStep;
        }
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_HORIZONTAL_WARP;
    }
}
