/*
 * Shifts every row of the input sideways by an amount read from a one-texel-high disturbance
 * texture at the row's y plus a scrolling offset, then averages several shifted samples.
 * generateDisturbance builds and uploads the texture during initParameters. updateParameters
 * advances the offset from the frame time, and updateUniforms sends the texture, the offset and
 * the strength parameter to the shader. The texture name lives from initGLResources until
 * releaseGLResources.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Map;

public class GlitchEffect_Disturbance extends GlitchEffect_ContinuousBase {
    /**
     * Offset advance, in texture widths, per 33333 µs of time; because it is static, every
     * instance shares it.
     */
    public static float m_fDisturbanceShiftStep = 0.05f;

    /**
     * Centres the disturbance red value on zero and scales it by u_strength. It then averages
     * u_sampleCount input samples, each shifted by that amount times its u_distortionProgress
     * entry. With no samples the input passes through unchanged.
     */
    public static final String FRAGMENT_DISTURBANCE =  "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_disturbance;\n" +
            "uniform float u_disturbanceShift;" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform float u_strength;\n\n" +
            "void main(){\n" +
                "    vec2 texCoords = v_texCoords;\n" +
                "    if ( u_sampleCount > 0 ) {\n" +
                "        vec4 color = vec4(0.0);\n" +
                "        vec4 disturbance = texture2D(u_disturbance, vec2(v_texCoords.y + u_disturbanceShift, 0.0));\n" +
                "        float shift = (disturbance.r-0.5) * u_strength;\n" +
                "        for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
                "            float realShift = shift * u_distortionProgress[i];\n" +
                "            vec2 texCoords1 = texCoords + vec2(realShift, 0);\n" +
                "            color += texture2D(u_texture0, texCoords1);\n" +
                "        }\n" +
                "\n" +
                "        color /= float(u_sampleCount);\n" +
                "        gl_FragColor = color;\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(u_texture0, texCoords);\n" +
                "    }\n" +
            "}";
    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_DISTURBANCE;
    }

    /**
     * Single-element array so glGenTextures can write into it; -1 means no name exists yet, and
     * each GL path checks for a positive value.
     */
    public int[] m_DisturbanceTexture = {-1};
    public byte[] m_DisturbanceData;
    public float m_fDisturbanceShift;
    public int mDisturbanceDataSize = 1024;

    /**
     * Writes one period of a four-harmonic wave into the red byte of each texel, with amplitudes
     * scaled by factors in [0.8, 1.2) from m_Random, then uploads it only if a texture name
     * exists. Harmonics 2, 4, 8 and 16 fit the period exactly, so the pattern joins at its ends
     * under GL_REPEAT.
     */
    public void generateDisturbance() {
        double randomFactor = m_Random.nextDouble() * 0.4 + 0.8;
        double amp2 = randomFactor * 1;
        randomFactor = m_Random.nextDouble() * 0.4 + 0.8;
        double amp4 = randomFactor * 0.8;
        randomFactor = m_Random.nextDouble() * 0.4 + 0.8;
        double amp8 = randomFactor * 0.6;
        randomFactor = m_Random.nextDouble() * 0.4 + 0.8;
        double amp16 = randomFactor * 0.5;
        for ( int x = 0; x < mDisturbanceDataSize; x++ ) {
            double d = ( x * Math.PI * 2 ) / mDisturbanceDataSize;
            double result = Math.sin(2 * d + 0.32) * amp2 + Math.cos(4 * d + 0.47) * amp4 - Math.sin(8 * d + 0.71) * amp8 - Math.cos(16 * d - 0.32) * amp16;
            // The amplitudes total under 3.48, so dividing by 32 keeps result within about 0.39 to
            // 0.61 and the bytes within about 100 to 155. Values over 127 are stored negative
            // after the cast, but GL_UNSIGNED_BYTE reads them back unsigned.
            result = result / 32 + 0.5;
            byte r = (byte)(result * 255);
            m_DisturbanceData[ x * 4 + 0 ] = r;
        }

        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0]);
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDisturbanceDataSize, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap( m_DisturbanceData ) );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        }
    }

    public GlitchEffect_Disturbance(Map<String, Object> hashMap) {
        super(hashMap);
    }

    @Override
    public void init() {
        super.init();
        m_lSurgeBase = 300000;
        m_lSurgeGap = 400000;
        m_fSurgeRatioBase = 0.2f;
        m_easeFunction1 = new EaseFunction.CubicEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(m_easeFunction1);
        m_nSeed = 2300;
    }

    @Override
    public void initGLResources() {
        super.initGLResources();

        GLES20.glGenTextures( 1, m_DisturbanceTexture, 0 );
    }

    @Override
    public void initParameters() {
        super.initParameters();
        // The size must be set and the array allocated before generateDisturbance, which writes
        // index x*4. Half the height is rounded down to a power of two so that GL_REPEAT is
        // allowed. For example, height 1080 gives 512 texels and 2048 bytes.
        mDisturbanceDataSize = Integer.highestOneBit(mViewHeight/2);
        m_DisturbanceData = new byte[mDisturbanceDataSize*4];
        generateDisturbance();
        m_fDisturbanceShift = 0.0f;
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();
        // Resetting to -1 prevents a second delete and stops generateDisturbance from uploading to
        // a deleted name.
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glDeleteTextures(1, m_DisturbanceTexture, 0);
            m_DisturbanceTexture[0] = -1;
        }
    }

    @Override
    public void updateParameters(long tUs, float fProgress) {
        // Grows without bound and wraps through GL_REPEAT; tUs 1,000,000 gives 0.05 × 1,000,000 /
        // 33333 ≈ 1.5 texture widths.
        m_fDisturbanceShift = ( m_fDisturbanceShiftStep * tUs ) / 33333.0f;
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();

        attach2DTex ( mProgramObject, "u_disturbance", m_DisturbanceTexture[0] );

        int h;
        h = GLES20.glGetUniformLocation( mProgramObject, "u_disturbanceShift" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniform1f( h, m_fDisturbanceShift );
        GLRenderThread.checkGlError( "glUniform1f" );

        h = GLES20.glGetUniformLocation( mProgramObject, "u_strength" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniform1f( h, ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Strength_Name")).getValue() );
        GLRenderThread.checkGlError( "glUniform1f" );
    }

    @Override
    public int getMaxSampleCount(boolean bIsFront) {
        // Five is far below the 30 entries the shader's progress arrays hold.
        return 5;
    }
}
