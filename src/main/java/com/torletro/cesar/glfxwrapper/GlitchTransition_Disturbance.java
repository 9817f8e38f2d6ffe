/*
 * Slides each row of the image sideways by a wavy amount to pass from u_texture0 to u_texture1.
 * init builds a 1024-texel strip whose red bytes hold a seeded sum of four sine waves.
 * initGLResources uploads that strip as a repeating texture, and releaseGLResources deletes it.
 * The shader reads each row's offset from the strip at its y coordinate plus u_disturbanceShift,
 * which updateUniforms advances on every call so the pattern scrolls. Pixels pushed past either
 * edge wrap round and are read from u_texture1. init must run before initGLResources, which
 * uploads the array init fills.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;

public class GlitchTransition_Disturbance extends DistortionTransition_SinglePlane {
    /**
     * Width of the strip in texels; the byte array holds four bytes per texel.
     */
    public static int DISTURBANCE_DATA_SIZE     = 1024;
    /**
     * Added to u_disturbanceShift on each updateUniforms call; 200 calls move the lookup through
     * one full repeat of the strip.
     */
    public static float m_fDisturbanceShiftStep = 0.005f;

    /**
     * shift is the strip's red value minus 0.5. Before half progress a row moves from 0 toward
     * shift; after it, from shift toward 1 or -1 by its sign, so rows leave the frame. Example:
     * shift 0.3 at progress 0.5 in the second half gives 0.65, so x 0.6 lands at 1.25 and is read
     * from u_texture1 at 0.25. Coordinates still in range read u_texture0.
     */
    public static final String FRAGMENT_DISTURBANCE =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_texture1;\n" +
            "uniform sampler2D u_disturbance;\n" +
            "uniform float u_disturbanceShift;" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "\n" +
            "void main(){\n" +
            "    vec4 color = vec4(0.0);\n" +
            "\n" +
            "    vec4 disturbance = texture2D(u_disturbance, vec2(v_texCoords.y + u_disturbanceShift, 0.0));\n" +
            "    float shift = disturbance.r - 0.5;\n" +
            "    float from = 0.0;\n" +
            "    float to = (shift > 0.0)? 1.0: -1.0;\n" +
            "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "        float realShift;\n" +
            "        if ( u_totalProgress[i] < 0.5 ) {\n" +
            "            realShift = from + (shift - from) * u_distortionProgress[i];\n" +
            "        } else {\n" +
            "            realShift = shift + (to - shift) * u_distortionProgress[i];\n" +
            "        }\n" +
            "        vec2 texCoords = v_texCoords;\n" +
            "        texCoords.x += realShift;\n" +
            "        if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 )) {\n" +
            "            color += texture2D(u_texture0, texCoords);\n" +
            "        } else if ( texCoords.x < 0.0 ){\n" +
            "            texCoords.x += 1.0;\n" +
            "            color += texture2D(u_texture1, texCoords);\n" +
            "        } else if ( texCoords.x > 1.0 ){\n" +
            "            texCoords.x -= 1.0;\n" +
            "            color += texture2D(u_texture1, texCoords);\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    color /= float(u_sampleCount);\n" +
            "    gl_FragColor = color;\n" +
            "}";

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_DISTURBANCE;
    }

    public EaseFunction m_easeFunction1, m_easeFunction2;
    public byte[] m_DisturbanceData;
    public float  m_fDisturbanceShift;
    /**
     * GL texture name, with -1 meaning none, so a release before initGLResources deletes nothing.
     */
    public int[]  m_DisturbanceTexture = new int[] {-1};

    public Random m_Random;

    public GlitchTransition_Disturbance(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void init() {
        super.init();


        m_lMaxTransitionDuration = 800000L;
        m_easeFunction1 = new EaseFunction.BounceEaseOut();
        m_easeFunction2 = new EaseFunction.BounceEaseIn();

        // Disturbance texture init
        {
            // Only the red byte of each texel is written; green, blue and alpha stay zero.
            m_DisturbanceData = new byte[DISTURBANCE_DATA_SIZE * 4];

            m_Random = new Random();
            // The fixed seed gives the same frequencies, amplitudes and strip on every init.
            m_Random.setSeed(1000L);

            // Four terms with rising frequency and falling weight: the main term has frequency 2–3
            // and amplitude 0.8–1.0, and the next three have frequencies 4–6, 12–15 and 36–41 with
            // amplitudes up to 0.5, 0.4 and 0.3.
            double fMainFreq = m_Random.nextDouble() + 2.0;
            double fMainAmp = m_Random.nextDouble() * 0.2 + 0.8;
            double fSecFreq = m_Random.nextDouble() * 2.0 + 4.0;
            double fSecAmp = m_Random.nextDouble() * 0.1 + 0.4;
            double fThirdFreq = m_Random.nextDouble() * 3.0 + 12.0;
            double fThirdAmp = m_Random.nextDouble() * 0.1 + 0.3;
            double fFourthFreq = m_Random.nextDouble() * 5.0 + 36.0;
            double fFourthAmp = m_Random.nextDouble() * 0.1 + 0.2;

            for (int i = 0; i < DISTURBANCE_DATA_SIZE; i++) {
                // fRad runs from 0 to just under pi across the strip.
                double fRad = (double) i * Math.PI / DISTURBANCE_DATA_SIZE;
                double mainWave = Math.sin(fRad * fMainFreq + 0.3) * fMainAmp +
                        Math.cos(fRad * fSecFreq + 0.45) * fSecAmp -
                        Math.sin(fRad * fThirdFreq + 0.75) * fThirdAmp -
                        Math.cos(fRad * fFourthFreq - 0.2) * fFourthAmp;

                // The sum's size is at most 2.2, so dividing by 4 and scaling by 255 keeps it
                // within about ±140.
                mainWave /= 4.0;
                mainWave *= 255.0;

                // Negative values wrap: -10 is stored as unsigned 246, read near 0.96, and becomes
                // a shift near +0.46. A positive value such as 140 reads as 140/255 and gives a
                // shift near +0.05.
                byte mainWaveValue = (byte) (int) mainWave;

                m_DisturbanceData[i*4 + 0] = mainWaveValue;
            }

            // Scrolling restarts from zero on each init.
            m_fDisturbanceShift = 0.0f;
        }
    }

    @Override
    public void initGLResources() {
        super.initGLResources();

        GLES20.glGenTextures(1, m_DisturbanceTexture, 0);
        // Setup runs only when a positive name has replaced the -1 sentinel.
        if (m_DisturbanceTexture[0] > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0]);
            // Height 1 makes a single-row strip. REPEAT lets lookups at y plus shift beyond 1 wrap
            // round, and LINEAR blends neighbouring texels so offsets change smoothly from row to
            // row.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, DISTURBANCE_DATA_SIZE, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_DisturbanceData));
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();
        if (m_DisturbanceTexture[0] > 0) {
            GLES20.glDeleteTextures(1, m_DisturbanceTexture, 0);
            // Resetting to -1 stops a second release from deleting again.
            m_DisturbanceTexture[0] = -1;
        }
    }

    @Override
    public void updateDistortionParameters(float fTimePosition, float fDuration, float fLastGlitchAlpha) {
        m_sampleCount = getSampleCount(fTimePosition, fDuration, fLastGlitchAlpha);

        float fTimeInterval = 1.0f / m_sampleCount;
        float fNormalizedTimePos = fTimeInterval;
        for ( int i = 0; i < m_sampleCount; i++ ) {
            // Progress steps evenly toward fDuration, as in the other glitch transitions; the last
            // sample always lands on fDuration.
            float totalProgress = (fDuration - fTimePosition) * fNormalizedTimePos + fTimePosition;
            m_TotalProgress[i] = totalProgress;

            // The first half uses a bounce-out curve and the second a bounce-in curve, each fed
            // its half scaled to 0..1.
            float distortionProgress= ( totalProgress < 0.5 ) ?
                                      m_easeFunction1.getEasedValue(totalProgress * 2.0f)                       // fade out
                                      : m_easeFunction2.getEasedValue((totalProgress - 0.5f) * 2.0f);           // fade in

            m_DistortionProgress[i] = distortionProgress;

            fNormalizedTimePos += fTimeInterval;
        }
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        
        // After the base uniforms, the strip's texture name is passed to attach2DTex for the
        // u_disturbance sampler.
        attach2DTex(mProgramObject, "u_disturbance", m_DisturbanceTexture[0]);

        // The shift advances before upload, so the first update after init already reads at 0.005.
        // The value keeps growing, and REPEAT wrapping handles values past 1.
        m_fDisturbanceShift += m_fDisturbanceShiftStep;

        int h_disturbanceShift = GLES20.glGetUniformLocation(mProgramObject, "u_disturbanceShift");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniform1f(h_disturbanceShift, m_fDisturbanceShift);
        GLRenderThread.checkGlError("glUniform1f");
    }

    @Override
    public int getMaxSampleCount(boolean hasBlendingEffects) {
        // Allows up to five samples, which the shader averages into one colour.
        return 5;
    }
}
