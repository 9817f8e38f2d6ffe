/*
 * Shifts each row of the image sideways by a random amount read from a one-texel-high noise
 * texture, averaging several shifted samples per pixel. initParameters sizes and fills the byte
 * array from the view height. initGLResources reserves the texture name, and generateDisturbance
 * uploads the array only once that name exists. On each frame, updateParameters turns the sample
 * time into a scroll offset along the texture, and updateUniforms passes that offset, the texture
 * and the Strength parameter to the shader.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Map;

public class GlitchEffect_Noise extends GlitchEffect_ContinuousBase {
    /**
     * Kept in a one-element array because glGenTextures and glDeleteTextures pass names through an
     * int array; -1 means no name is held, and the > 0 checks then skip all GL work.
     */
    public int m_DisturbanceTexture[] = { -1 };
    /**
     * Four bytes per texel, RGBA; generateDisturbance writes only the red byte at i*4, so the
     * other channels keep the zero they were created with.
     */
    public byte m_DisturbanceData[];
    public int mDisturbanceDataSize = 512;
    /**
     * Each fragment reads one disturbance texel chosen by its row plus the scroll offset, so a
     * whole row shares one shift; red is centred on 0.5, so the shift goes either way. Each sample
     * scales the shift by its u_distortionProgress entry and the results are averaged; a count of
     * 0 returns the source pixel.
     */
    public static final String FRAGMENT_NOISE =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_disturbance;\n" +
            "uniform float u_disturbanceShift;" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform float u_strength;\n" +
                "\n" +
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
    static public float m_fDisturbanceShiftStep = -0.05f;
    public float m_fDisturbanceShift;

    //----------------------------------------
    public GlitchEffect_Noise( Map<String, Object> p_descriptor ) {
        super( p_descriptor );
    }

    //----------------------------------------
    public void generateDisturbance() {
        byte r;
        for ( int i = 0 ; i < mDisturbanceDataSize ; i++ ) {
            // nextInt(24) gives 0 to 23, so r runs from 116 to 139, about 0.455 to 0.545 once GL
            // reads it as a normalized unsigned byte, giving shifts within about ±0.045 ×
            // strength. Values above 127 are negative Java bytes but upload as the same bits.
            r = (byte)(m_Random.nextInt(24)+116);
            m_DisturbanceData[i*4] = r;
        }

        // Before initGLResources, or after releaseGLResources, only the array is refilled.
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0] );

            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDisturbanceDataSize, 1, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap( m_DisturbanceData ) );

            // REPEAT lets the scrolled coordinate wrap past 0 or 1, and LINEAR blends neighbouring
            // texels so the shift changes gradually between rows.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );

            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        }
    }

    //----------------------------------------
    @Override
    public void init() {
        super.init();

        m_lSurgeBase = 300000L;
        // 300 / 0.75 × 1000 works out to 400000.
        m_lSurgeGap = (long)(300f/0.75f*1000);
        m_fSurgeRatioBase = 0.2f;
        m_easeFunction1 = new EaseFunction.CubicEaseInOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(m_easeFunction1);

        m_nSeed = 2300;
    }

    //----------------------------------------
    @Override
    public void initGLResources() {
        super.initGLResources();

        GLES20.glGenTextures( 1, m_DisturbanceTexture, 0 );
    }

    @Override
    public void initParameters() {
        super.initParameters();

        // One texel per two view rows, rounded down to a power of two so that GL_REPEAT is
        // allowed, e.g. a height of 1080 gives 512 texels and a 2048-byte array.
        mDisturbanceDataSize = Integer.highestOneBit(mViewHeight / 2);
        // Width x height x 4
        m_DisturbanceData = new byte[mDisturbanceDataSize*4];

        // Must follow the allocation because it writes into m_DisturbanceData; a view height below
        // 2 makes the size 0 and the array empty.
        generateDisturbance();
        m_fDisturbanceShift = 0.0f;
    }

    //----------------------------------------
    @Override
    public void releaseGLResources() {
        super.releaseGLResources();

        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glDeleteTextures(1, m_DisturbanceTexture, 0);
            // With -1 stored, later generateDisturbance calls skip the upload and a repeated
            // release deletes nothing.
            m_DisturbanceTexture[0] = -1;
        }
    }

    //----------------------------------------
    @Override
    public void updateParameters( long lPrevSampleTime, float fPrevDistortionProgress ) {
        // The shift grows linearly with time; the texture wraps through GL_REPEAT
        m_fDisturbanceShift = m_fDisturbanceShiftStep * lPrevSampleTime / 33333.0f;
    }

    //----------------------------------------
    @Override
    public void updateUniforms() {
        super.updateUniforms();
        
        attach2DTex( mProgramObject, "u_disturbance", m_DisturbanceTexture[0] );

        int disturbanceShiftLoc = GLES20.glGetUniformLocation( mProgramObject, "u_disturbanceShift" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);
        GLES20.glUniform1f( disturbanceShiftLoc, m_fDisturbanceShift );
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);

        int strengthLoc = GLES20.glGetUniformLocation( mProgramObject, "u_strength" );
        GLRenderThread.checkGlError("glGetUniformLocation", new Object[0]);

        // Get FloatParam from GLFX
        float strength =  ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Strength_Name")).getValue();

        // The value is read from the GLFX parameter on every call, so a change shows on the next
        // frame.
        GLES20.glUniform1f( strengthLoc, strength );
        GLRenderThread.checkGlError("glUniform1f", new Object[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_NOISE;
    }

    //----------------------------------------
    @Override
    public int getMaxSampleCount( boolean bComplexEffectInTransition ) {
        // Returns 5 whatever the flag is; the shader's per-sample arrays hold 30 entries.
        return 5;
    }
}
