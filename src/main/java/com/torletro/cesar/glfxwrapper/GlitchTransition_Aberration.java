/*
 * Builds a horizontal color-split transition between two textures. Red is read from a copy shifted
 * one way, and green and blue from a copy shifted the other way; content pushed past either edge
 * comes in from u_texture1. updateDistortionParameters fills up to two sample slots with eased
 * shifts between the transition's in and out ratios, and the shader averages them.
 */
package com.torletro.cesar.glfxwrapper;

import java.util.Map;

public class GlitchTransition_Aberration extends DistortionTransition_SinglePlane {

    /**
     * For a shift d, the red lookup at x+d reads u_texture0 until it passes 1.0 and then reads
     * u_texture1 at x+d-1; the green and blue lookup at x-d moves to u_texture1 at x-d+1 once it
     * drops below 0. Example: d = 0.3 at x = 0.8 reads red from u_texture1 at 0.1 and green and
     * blue from u_texture0 at 0.5. Alpha is forced to 1.
     */
    public static final String FRAGMENT_ABERRATION =
            "#extension GL_OES_EGL_image_external : require" + "\n" +
            "precision highp float;" + "\n" +
            "varying vec2 v_texCoords;" + "\n" +
            "uniform sampler2D u_texture0;" + "\n" +
            "uniform sampler2D u_texture1;" + "\n" +
            "uniform int u_sampleCount;" + "\n" +
            "uniform float u_totalProgress[" + "30" + "];" + "\n" +
            "uniform float u_distortionProgress[" + "30" + "];" + "\n" +
            "" + "\n" +
            "void main(){" + "\n" +
            "    vec4 firstColor = vec4(0.0);" + "\n" +
            "    vec4 secondColor = vec4(0.0);" + "\n" +
            "" + "\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {" + "\n" +
            "        vec2 texCoords1 = v_texCoords + vec2(u_distortionProgress[i], 0.0 );" + "\n" +
            "        vec2 texCoords2 = v_texCoords - vec2(u_distortionProgress[i], 0.0 );" + "\n" +
            "        vec4 color1, color2;" + "\n" +
            "        if ( texCoords1.x <= 1.0 ) {" + "\n" +
            "            color1 = texture2D(u_texture0, texCoords1);" + "\n" +
            "        } else {" + "\n" +
            "            texCoords1.x -= 1.0;" + "\n" +
            "            color1 = texture2D(u_texture1, texCoords1);" + "\n" +
            "        }" + "\n" +
            "        firstColor += color1;" + "\n" +
            "" + "\n" +
            "        if ( texCoords2.x >= 0.0 ) {" + "\n" +
            "            color2 = texture2D(u_texture0, texCoords2);" + "\n" +
            "        } else {" + "\n" +
            "            texCoords2.x += 1.0;" + "\n" +
            "            color2 = texture2D(u_texture1, texCoords2);" + "\n" +
            "        }" + "\n" +
            "        secondColor += color2;" + "\n" +
            "    }" + "\n" +
            "" + "\n" +
            "    firstColor /= float(u_sampleCount);" + "\n" +
            "    secondColor /= float(u_sampleCount);" + "\n" +
            "    gl_FragColor.a = 1.0;" + "\n" +
            "    gl_FragColor.r = firstColor.r;" + "\n" +
            "    gl_FragColor.g = secondColor.g;" + "\n" +
            "    gl_FragColor.b = secondColor.b;" + "\n" +
            "}";

    public EaseFunction m_easeFunction;

    public GlitchTransition_Aberration(Map<String, Object> glfxInfo) {
        super(glfxInfo);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 400000;
        // The back ease with parameter 2.0 maps each progress value to the shift d that the shader
        // reads from u_distortionProgress.
        m_easeFunction = new EaseFunction.BackEaseIn(2.0f);
    }

    @Override
    public void updateDistortionParameters(float fTransInRatio, float fTransOutRatio, float fDur) {
        // Sample i sits at fraction (i+1)/n of the way from the in ratio to the out ratio, so the
        // last sample lands on the out ratio and none lands on the in ratio; e.g. n = 2, in 0.2,
        // out 0.6 gives 0.4 and 0.6.
        m_sampleCount = getSampleCount(fTransInRatio, fTransOutRatio, fDur);
        float fRatioMove = 1.0f / m_sampleCount;
        float fRatio = fRatioMove;
        for ( int i=0; i<m_sampleCount; i++ ) {
            float tmpRatio = fTransInRatio + fRatio * (fTransOutRatio - fTransInRatio);
            m_TotalProgress[i] = tmpRatio;
            float fRatio2 = m_easeFunction.getEasedValue(tmpRatio);
            m_DistortionProgress[i] = fRatio2;
            fRatio += fRatioMove;
        }
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_ABERRATION;
    }

    @Override
    public int getMaxSampleCount(boolean hasOESTexture) {
        // At most two shift positions are blended per frame.
        return 2;
    }

}
