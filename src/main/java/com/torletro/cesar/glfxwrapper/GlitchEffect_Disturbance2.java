/*
 * Displaces a horizontal band of the input. Inside a band of texture y values, rows are shifted
 * sideways by a fixed disturbance pattern, tapered to zero at the band's edges, and the band
 * travels across a range once per jitter cycle. updateDistortionParameters builds the pattern on
 * the first frame and derives the cycle length once from the frequency parameter. On every frame
 * it then sets the band edges and the per-sample progress, and updateUniforms passes these to the
 * shader together with the strength.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;

public class GlitchEffect_Disturbance2 extends DistortionEffect_SinglePlane {
    /**
     * Base cycle length in microseconds, since it is divided by the frequency and compared with
     * tDurationUs.
     */
    public static long DEFAULT_SHIFT_DURATION = 1000 * 1000;
    /**
     * Only rows strictly between u_disturbanceStart and u_disturbanceStop are shifted. The shift
     * is scaled by a triangle that is 0 at both edges and 1 in the middle; ratio 0.25 gives 0.5.
     * The pattern is read at the row's y with no offset, so the band moves over a still pattern.
     */
    public static final String FRAGMENT_DISTURBANCE_2 =  "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying vec2 v_texCoords;\n" +
            "uniform sampler2D u_texture0;\n" +
            "uniform sampler2D u_disturbance;\n" +
            "uniform float u_disturbanceStart;\n" +
            "uniform float u_disturbanceStop;\n" +
            "uniform int u_sampleCount;\n" +
            "uniform float u_totalProgress[30];\n" +
            "uniform float u_distortionProgress[30];\n" +
            "uniform float u_strength;\n\n" +
            "void main(){\n" +
            "    if (( v_texCoords.y > u_disturbanceStart ) && ( v_texCoords.y < u_disturbanceStop )) {\n" +
            "        vec4 color = vec4(0.0);\n" +
            "        vec4 disturbance = texture2D(u_disturbance, vec2(v_texCoords.y, 0.0));\n" +
            "        float shift = (disturbance.r-0.5) * u_strength;\n" +
            "        float ratio = ( v_texCoords.y - u_disturbanceStart ) / ( u_disturbanceStop - u_disturbanceStart );\n" +
            "        if ( ratio < 0.5 ) {\n" +
            "            shift *= ( ratio * 2.0 );\n" +
            "        } else {\n" +
            "            shift *= ((1.0 - ratio) * 2.0);\n" +
            "        }\n" +
            "        for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
            "            float realShift = shift * u_distortionProgress[i];\n" +
            "            vec2 texCoords1 = v_texCoords + vec2(realShift, 0);\n" +
            "            color += texture2D(u_texture0, texCoords1);\n" +
            "        }\n" +
            "\n" +
            "        color /= float(u_sampleCount);\n" +
            "        gl_FragColor = color;\n" +
            "    } else {\n" +
            "        gl_FragColor = texture2D(u_texture0, v_texCoords);\n" +
            "    }\n" +
            "}";

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_DISTURBANCE_2;
    }

    /**
     * Stays -1 until glGenTextures supplies a name; uploads and deletes require a positive value.
     */
    public int[] m_DisturbanceTexture = {-1};
    public byte[] m_DisturbanceData;
    /**
     * Band edges in texture y, set on every frame; stop is start plus up to 0.1.
     */
    public float m_fDisturbanceStart;
    public float m_fDisturbanceStop;
    public boolean m_bInitialized;
    /**
     * Cycle length in microseconds; -1 asks updateDistortionParameters to compute it from the
     * frequency on its next call.
     */
    public long m_lJitterDuration;
    public EaseFunction m_easeFunction;
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;

    public int mDisturbanceDataSize = 512;

    /**
     * Uses the same four-harmonic, red-only layout, but the fixed seed 1023 gives the same pattern
     * on every call. Here the amplitudes are offsets rather than multiples, each in [1.0, 2.0).
     * They total under 6.5, so after dividing by 32 the bytes stay within about 76 to 179.
     */
    public void generateDisturbance() {
        Random random = new Random();
        random.setSeed(1023);
        double randomFactor = random.nextDouble() * 0.4 + 0.8;
        double amp2 = randomFactor + 0.8;
        randomFactor = random.nextDouble() * 0.4 + 0.8;
        double amp4 = randomFactor + 0.4;
        randomFactor = random.nextDouble() * 0.4 + 0.8;
        double amp8 = randomFactor + 0.3;
        randomFactor = random.nextDouble() * 0.4 + 0.8;
        double amp16 = randomFactor + 0.2;
        for ( int x = 0; x < mDisturbanceDataSize; x++ ) {
            double d = ( x * Math.PI * 2 ) / mDisturbanceDataSize;
            double result = Math.sin(2 * d + 0.3) * amp2 + Math.cos(4 * d + 0.45) * amp4 - Math.sin(8 * d + 0.75) * amp8 - Math.cos(16 * d - 0.2) * amp16;
            result = result / 32 + 0.5;
            byte r = (byte)(result * 255);
            m_DisturbanceData[ x * 4 + 0 ] = r;
        }

        // The data is filled but not uploaded while the name is still the -1 sentinel.
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0]);
            GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDisturbanceDataSize, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap( m_DisturbanceData ) );

            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        }
    }

    public GlitchEffect_Disturbance2(Map<String, Object> hashMap) {
        super(hashMap);
    }

    @Override
    public void init() {
        super.init();
        m_bInitialized = false;
        m_easeFunction = new EaseFunction.CubicEaseInOut();
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
        // -1 makes the first frame recompute the cycle length from the current frequency
        // parameter.
        m_lJitterDuration = -1;
    }

    @Override
    public void initGLResources() {
        super.initGLResources();

        GLES20.glGenTextures( 1, m_DisturbanceTexture, 0 );
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glDeleteTextures(1, m_DisturbanceTexture, 0);
            m_DisturbanceTexture[0] = -1;
        }
    }

    @Override
    public void updateDistortionParameters(long tUs, long tStartUs, long tEndUs, long inputTsUs, float scaleW, float scaleH) {
        long tDurationUs = tEndUs - tStartUs;
        DistortionEffect_SinglePlane.FrameProgress frameProgress = getFrameProgress(tUs, tStartUs, tEndUs, inputTsUs, tDurationUs);
        float fStartProgress = frameProgress.m_fStartProgress;
        float fStopProgress = frameProgress.m_fStopProgress;
        // getSampleCount decides how many entries the loop below fills.
        m_sampleCount = getSampleCount(fStartProgress, fStopProgress, frameProgress.m_fFrameDurationToProgressRatio);

        // Built lazily on the first frame from mViewHeight/2, rounded down to a power of two so
        // that GL_REPEAT is allowed, replacing the 512 default. init clears the flag, so the next
        // run rebuilds it.
        if ( ! m_bInitialized ) {
            mDisturbanceDataSize = Integer.highestOneBit(mViewHeight/2);
            m_DisturbanceData = new byte[mDisturbanceDataSize*4];
            generateDisturbance();
            m_bInitialized = true;
        }

        FloatParam shiftParam = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Glitch_Shift_Name");
        FloatParam rangeParam = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Glitch_Range_Name");
        float fRange = rangeParam.getValue();
        // Keeps the band's travel range inside [0, 1]: with shift 0.5 and range 0.4, the start
        // runs from 0.3 to 0.7 as the eased cycle goes from 0 to 1.
        float fStartPercent = shiftParam.getValue() * ( 1 - fRange );

        final float FIXED_HEIGHT_PERCENT = 0.1f;
        if ( -1 == m_lJitterDuration ) {
            FloatParam frequencyParam = (FloatParam) mGLFX.getParameter("IDS_Vi_Param_Frequency_Name");
            float fFrequency = frequencyParam.getValue();
            // Adding 0.001 avoids dividing by zero at frequency 0. The cycle is then stretched so
            // that a whole number of cycles fills the clip. For example, 3,000,000 µs at frequency
            // 1 gives a duration of 999,000, n of 3 and a cycle of 1,000,000. A clip shorter than
            // one cycle makes n 1, so the cycle equals the clip.
            long duration = (long)(DEFAULT_SHIFT_DURATION / ( fFrequency + 0.001f ));
            long n = (long) Math.floor(((double) tDurationUs / duration));
            if (n <= 0 )
                n = 1;
            m_lJitterDuration = ( tDurationUs / n );
        }
        long t = tUs - tStartUs;
        // Reduces t into the current cycle. A t equal to the cycle length is kept, so fPercent can
        // reach 1; for example, t 2,500,000 with a 1,000,000 cycle becomes 500,000.
        while ( t > m_lJitterDuration )
            t -= m_lJitterDuration;
        float fPercent = (float)t / (float)m_lJitterDuration;
        float fPercentNew = m_easeFunction.getEasedValue(fPercent);
        m_fDisturbanceStart = fStartPercent + fPercentNew * fRange;
        float fHeightFactor;
        // Band height ramps from 0 to 0.1 while the eased value is below 0.2, holds at 0.1, and
        // ramps back toward 0 above 0.8; an eased value of 0.1 gives 0.05.
        if ( fPercentNew < 0.2 ) {
            fHeightFactor = ( fPercentNew / 0.2f ) * FIXED_HEIGHT_PERCENT;
        } else if ( fPercentNew > 0.8 ) {
            fHeightFactor = ( ( 1.0f - fPercentNew ) / 0.19999999f ) * FIXED_HEIGHT_PERCENT;
        } else {
            fHeightFactor = FIXED_HEIGHT_PERCENT;
        }
        m_fDisturbanceStop = m_fDisturbanceStart + fHeightFactor;

        // Samples sit at the ends of equal subdivisions, with r running 1/n, 2/n and so on up to
        // 1. The last sample therefore lands on fStopProgress and on fP2, which lies inputTsUs
        // further into the cycle than fP1, capped at 1.
        float fInterval = 1.0f / (float)m_sampleCount;
        float fP1 = fPercent;
        float fP2 = (float)( t + inputTsUs ) / (float)m_lJitterDuration;
        if ( fP2 > 1.0f )
            fP2 = 1.0f;
        float r = fInterval;
        for( int i = 0; i < m_sampleCount; i++ ) {
            m_TotalProgress[ i ] = fStartProgress + r * ( fStopProgress - fStartProgress );
            float fPercent1 = fP1 + r * ( fP2 - fP1 );
            float fProgress;
            // The first half of the cycle is stretched onto [0, 1) through m_easeFunction1, and
            // the second half onto [0, 1] through m_easeFunction2; fPercent1 0.75 feeds 0.5 to
            // m_easeFunction2.
            if ( fPercent1 < 0.5f ) {
                fProgress = m_easeFunction1.getEasedValue( fPercent1 / 0.5f );
            } else {
                fProgress = m_easeFunction2.getEasedValue( ( fPercent1 - 0.5f ) / 0.5f );
            }
            m_DistortionProgress [ i ] = fProgress;
            r += fInterval;
        }
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();

        // The uniforms are looked up by name and set on every call, with the strength read from
        // the live parameter value.
        attach2DTex ( mProgramObject, "u_disturbance", m_DisturbanceTexture[0] );

        int h;
        h = GLES20.glGetUniformLocation( mProgramObject, "u_disturbanceStart" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniform1f( h, m_fDisturbanceStart );
        GLRenderThread.checkGlError( "glUniform1f" );

        h = GLES20.glGetUniformLocation( mProgramObject, "u_disturbanceStop" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniform1f( h, m_fDisturbanceStop );
        GLRenderThread.checkGlError( "glUniform1f" );

        h = GLES20.glGetUniformLocation( mProgramObject, "u_strength" );
        GLRenderThread.checkGlError( "glGetUniformLocation" );
        GLES20.glUniform1f( h, ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Strength_Name")).getValue() );
        GLRenderThread.checkGlError( "glUniform1f" );
    }

    @Override
    public int getMaxSampleCount(boolean bIsFront) {
        // Five fits well inside the shader's 30-entry progress arrays.
        return 5;
    }
}
