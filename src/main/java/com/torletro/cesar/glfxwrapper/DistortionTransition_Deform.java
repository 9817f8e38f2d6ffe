/*
 * Runs a two-texture transition that scales each pixel's offset from a center point by a factor
 * depending on its distance. It warps the outgoing image (u_texture0) below 0.45 total progress
 * and the incoming one (u_texture1) above 0.55, with a cross-fade between.
 * updateDistortionParameters fills m_TotalProgress and m_DistortionProgress per sample,
 * updateUniforms uploads the center, and the fragment shader averages one warped colour per
 * sample. Sample placement and easing match the anaglyph transition, but no sample cap is set
 * here.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;

public class DistortionTransition_Deform extends DistortionTransition_SinglePlane {

    /**
     * Center of the warp in texture coordinates, sent to the shader as u_centerCoords.
     */
    public float m_fCenterX = 0.5f;
    public float m_fCenterY = 0.5f;

    /**
     * Ease for the first half of total progress; m_easeFunction2 serves the second half. Both are
     * null until init.
     */
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public DistortionTransition_Deform(final Map<String, Object> transitionInfo) {
        super(transitionInfo);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 800000L;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
    }

    @Override
    public void updateDistortionParameters(final float fStartProgress, final float fEndProgress, final float fMaxProgressDiffPerStep) {
        m_sampleCount = getSampleCount(fStartProgress, fEndProgress, fMaxProgressDiffPerStep);

        // Samples fall at k/n of the span for k = 1..n and end exactly on fEndProgress. With n = 4
        // over 0.0..0.4, they are 0.1, 0.2, 0.3 and 0.4.
        float fCurProgress = 1.0f / m_sampleCount;
        for( int i=0; i<m_sampleCount; ++i ) {
            // Total progress
            float fTotalProgress = fStartProgress + ( fEndProgress - fStartProgress ) * fCurProgress;
            m_TotalProgress[i] = fTotalProgress;

            // Distortion progress
            float fDistortionProgress;
            // Total 0.3 feeds 0.6 to m_easeFunction1, and total 0.8 feeds 0.6 to m_easeFunction2.
            if ( fTotalProgress < 0.5f ) {
                fDistortionProgress = m_easeFunction1.getEasedValue( fTotalProgress * 2.0f );
            } else {
                fDistortionProgress = m_easeFunction2.getEasedValue( ( fTotalProgress - 0.5f ) * 2.0f );
            }
            m_DistortionProgress[i] = fDistortionProgress;

            fCurProgress += 1.0f / m_sampleCount;
        }
    }

    @Override
    public void updateUniforms() {
        // The location is looked up per call, and the program must be current for glUniform2f to
        // apply to it.
        int nCenterCoordId = GLES20.glGetUniformLocation(mProgramObject, "u_centerCoords");
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform2f(nCenterCoordId, m_fCenterX, m_fCenterY);
        GLRenderThread.checkGlError("glUniform2f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_DEFORM;
    }

    /**
     * distRatio1 = 1 + ((0.5 - d) / 0.5) * 5 * p, and distRatio2 mirrors it with a minus, so
     * pixels 0.5 from the center never move. At d = 0.25 and p = 0.2, the outgoing image samples
     * at 1.5 times its offset and the incoming at 0.5 times. The cross-fade uses the same step's
     * progress for both images, and the summed colour is divided by u_sampleCount.
     */
    public static final String FRAGMENT_DEFORM =
            "#extension GL_OES_EGL_image_external : require\n" +
            // Set default precision to high
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform vec2 u_centerCoords;\n" +
            "\n" +
            "float distRatio1(float dist, int step) {\n" +
            "    return ( 1.0 + ((0.5 - dist) / 0.5) * 5.0 * u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            "float distRatio2(float dist, int step) {\n" +
            "    return ( 1.0 - ((0.5 - dist) / 0.5) * 5.0 * u_distortionProgress[step]);\n" +
            "}\n" +
            " \n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    float ratio = 0.1;\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        float dist = distance(u_centerCoords, v_texCoords);\n" +
            "\n" +
            "        if ( u_totalProgress[i] < 0.45 ) {\n" +
            "            float distRatio = distRatio1(dist, i);\n" +
            "            vec2 texCoords = ( v_texCoords - u_centerCoords ) * distRatio;\n" +
            "            texCoords += u_centerCoords;\n" +
            "            color += texture2D(u_texture0, texCoords);\n" +
            "        } else if ( u_totalProgress[i] > 0.55 ) {\n" +
            "            float distRatio = distRatio2(dist, i);\n" +
            "            vec2 texCoords = ( v_texCoords - u_centerCoords ) * distRatio;\n" +
            "            texCoords += u_centerCoords;\n" +
            "            color += texture2D(u_texture1, texCoords);\n" +
            "        } else {\n" +
            "            float distRatio1 = distRatio1(dist, i);\n" +
            "            vec2 texCoords1 = ( v_texCoords - u_centerCoords ) * distRatio1;\n" +
            "            texCoords1 += u_centerCoords;\n" +
            "            vec4 fadeOutColor = texture2D(u_texture0, texCoords1);\n" +
            "            float distRatio2 = distRatio2(dist, i);\n" +
            "            vec2 texCoords2 = ( v_texCoords - u_centerCoords ) * distRatio2;\n" +
            "            texCoords2 += u_centerCoords;\n" +
            "            vec4 fadeInColor = texture2D(u_texture1, texCoords2);\n" +
            "            float ratio = ( u_totalProgress[i] - 0.45 ) / 0.1;\n" +
            "            color += fadeOutColor+(fadeInColor-fadeOutColor)*ratio;\n" +
            "        }\n" +
            "\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = color / float(u_sampleCount);\n" +
            "}";
}
