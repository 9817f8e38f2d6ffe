/*
 * Renders a chromatic-aberration glitch between two frames. Before the halfway point the fragment
 * shader samples u_texture0, and after it u_texture1, offsetting the red channel by a different
 * amount than green and blue. updateDistortionParameters fills the per-sample progress arrays
 * inherited from DistortionTransition_SinglePlane and draws a fresh random shift direction for
 * each sample. updateUniforms then uploads those directions as u_shift. init must run first
 * because it creates the ease curves and the seeded generator that the update uses.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.util.Map;
import java.util.Random;

public class GlitchTransition_Aberration2 extends DistortionTransition_SinglePlane {
    /**
     * Number of shift pairs held in m_shift and sent to u_shift; getMaxSampleCount reports the
     * same value, and the shader's u_shift array has room for five pairs.
     */
    public static final int MY_SAMPLE_COUNT           = 2;

    /**
     * Each sample offsets its lookup by shift times distortion progress, scaled 1.1 for the red
     * source and 0.9 for green and blue, so the channels separate by a fifth of the offset. With
     * shift 0.3 and progress 1, red moves 0.33 and green and blue move 0.27. Samples are averaged,
     * and alpha is forced to 1.
     */
    public static final String FRAGMENT_ABERRATION2 =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform vec2 u_shift[5];\n" +
            "\n" +
            "void main(){\n" +
            "    vec4 firstColor = vec4(0.0);\n" +
            "    vec4 secondColor = vec4(0.0);\n" +
            "\n" +
            "    vec2 texCoords1;\n" +
            "    vec2 texCoords2;\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        texCoords1.x = v_texCoords.x + u_shift[i].x * u_distortionProgress[i] * 1.1;\n" +
            "        texCoords1.y = v_texCoords.y + u_shift[i].y * u_distortionProgress[i] * 1.1;\n" +
            "        texCoords2.x = v_texCoords.x + u_shift[i].x * u_distortionProgress[i] * 0.9;\n" +
            "        texCoords2.y = v_texCoords.y + u_shift[i].y * u_distortionProgress[i] * 0.9;\n" +
            "        vec4 color1, color2;\n" +
            "        if ( u_totalProgress[i] < 0.5 ) {\n" +
            "            color1 = texture2D(u_texture0, texCoords1);\n" +
            "            color2 = texture2D(u_texture0, texCoords2);\n" +
            "        } else {\n" +
            "            color1 = texture2D(u_texture1, texCoords1);\n" +
            "            color2 = texture2D(u_texture1, texCoords2);\n" +
            "        }\n" +
            "        firstColor += color1;\n" +
            "        secondColor += color2;\n" +
            "    }\n" +
            "\n" +
            "    firstColor /= float(u_sampleCount);\n" +
            "    secondColor /= float(u_sampleCount);\n" +
            "    gl_FragColor.a = 1.0;\n" +
            "    gl_FragColor.r = firstColor.r;\n" +
            "    gl_FragColor.g = secondColor.g;\n" +
            "    gl_FragColor.b = secondColor.b;\n" +
            "}";

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_ABERRATION2;
    }

    public EaseFunction m_easeFunction1, m_easeFunction2;
    public Random       m_Random;

    public GlitchTransition_Aberration2(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();

        m_lMaxTransitionDuration = 800000L;
        m_easeFunction1 = new EaseFunction.CubicEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseInOut());

        // The fixed seed makes the sequence of directions start the same after every init, while
        // each update call still draws new values from it.
        m_Random = new Random();
        m_Random.setSeed(3120L);
    }

    /**
     * Length of every shift vector; only its direction is random.
     */
    public static final float BASIC_SHIFT = 0.3f;
    public         float[] m_shift = new float[MY_SAMPLE_COUNT * 2];

    @Override
    public void updateDistortionParameters(float fTimePosition, float fDuration, float fLastGlitchAlpha) {
        m_sampleCount = getSampleCount(fTimePosition, fDuration, fLastGlitchAlpha);

        float fTimeInterval = 1.0f / m_sampleCount;
        float fNormalizedTimePos = fTimeInterval;
        for ( int i = 0; i < m_sampleCount; i++ ) {
            // Samples sit at equal steps that end exactly at fDuration. With two samples,
            // fTimePosition 0.2 and fDuration 0.4, the normalized positions 0.5 and 1.0 give total
            // progress 0.3 and 0.4.
            float totalProgress = (fDuration - fTimePosition) * fNormalizedTimePos + fTimePosition;
            m_TotalProgress[i] = totalProgress;

            // Each half maps its range onto 0..1 for its own curve: total 0.3 feeds 0.6 to
            // m_easeFunction1, and 0.75 feeds 0.5 to m_easeFunction2. The shader picks its texture
            // with the same 0.5 threshold.
            float distortionProgress= ( totalProgress < 0.5 ) ?
                                      m_easeFunction1.getEasedValue(totalProgress * 2.0f)                       // fade out
                                      : m_easeFunction2.getEasedValue((totalProgress - 0.5f) * 2.0f);           // fade in

            m_DistortionProgress[i] = distortionProgress;

            // Random direction for this sample's channel shift
            double randAngle = (m_Random.nextDouble() - 0.5) * 2.0 * Math.PI;
            // The angle spans minus pi to pi, so each pair is a point on a circle of radius
            // BASIC_SHIFT. x goes in the even slot and y in the odd one, the packing glUniform2fv
            // expects for a vec2 array.
            m_shift[i * 2] = (float)Math.cos(randAngle) * BASIC_SHIFT;
            m_shift[i * 2 + 1] = (float)Math.sin(randAngle) * BASIC_SHIFT;

            fNormalizedTimePos += fTimeInterval;
        }
    }

    @Override
    public void updateUniforms() {
        // Only u_shift is set here, and its location is looked up on every call. MY_SAMPLE_COUNT
        // pairs are always sent; the shader reads only the first u_sampleCount of them.
        int h_shift = GLES20.glGetUniformLocation(mProgramObject, "u_shift");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform2fv(h_shift, MY_SAMPLE_COUNT, m_shift, 0);
        GLRenderThread.checkGlError("glUniform2f");
    }

    @Override
    public int getMaxSampleCount(boolean hasBlendingEffects) {
        return MY_SAMPLE_COUNT;
    }
}
