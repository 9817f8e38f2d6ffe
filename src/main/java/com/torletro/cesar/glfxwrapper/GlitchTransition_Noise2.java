/*
 * Renders a glitch transition in which each pair of screen rows is shifted sideways by its own
 * random offset, and the offset is eased in over the first half of the progress and toward a full
 * wrap over the second half. Pixels pushed past the left or right edge wrap round and are read
 * from the second texture. init seeds the generator before initGLResources uses it, and
 * initGLResources needs mViewHeight to size the disturbance texture. updateUniforms binds that
 * texture each frame, and releaseGLResources deletes it.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;

public class GlitchTransition_Noise2 extends DistortionTransition_SinglePlane
{
    public GlitchTransition_Noise2( Map<String, Object> map ) {
        super( map );
    }

    @Override
    public void init() {
        super.init();
        m_lMaxTransitionDuration = 800000;
        m_easeFunction1 = new EaseFunction.BounceEaseOut();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction( new EaseFunction.BounceEaseOut() );
        mRandom = new Random();
        // The fixed seed gives the same row offsets every time init runs.
        mRandom.setSeed( 2000 );
    }

    @Override
    public void initGLResources() {
        super.initGLResources();
        // Create the random 1D texture for disturbance map:
        m_DisturbanceDataSize = mViewHeight / 2;
        m_DisturbanceData = new byte[4 * m_DisturbanceDataSize];
        for ( int y = 0; y < m_DisturbanceDataSize; y++ ) {
            int i = 4 * y;
            // Only the red component is filled; the shader reads just that one.
            byte b = (byte)( 96 + mRandom.nextInt( 64 ) );
            m_DisturbanceData[i] = b;
        }
        GLES20.glGenTextures( 1, m_DisturbanceTexture, 0 );
        // The texture is configured only when a positive name was generated; otherwise it stays
        // -1.
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0] );
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                    GLES20.GL_RGBA, m_DisturbanceDataSize, 1, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_DisturbanceData));
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            // Nearest filtering keeps each row's offset hard-edged instead of blending it with
            // neighbouring rows.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
        }
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();
        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glDeleteTextures( 1, m_DisturbanceTexture, 0 );
            // Resetting to -1 stops a second release from deleting the texture again.
            m_DisturbanceTexture[0] = -1;
        }
    }

    @Override
    public void updateDistortionParameters( float fStart, float fEnd, float fStrength ){
        // The count is cached in m_sampleCount for use when the uniforms are uploaded.
        final int iSampleCount = m_sampleCount = getSampleCount( fStart, fEnd, fStrength );
        final float fDelta = 1f / iSampleCount;

        float f = fDelta;
        // f starts at one step, so the last sample lands exactly on fEnd; for example, fStart 0,
        // fEnd 0.5 and 2 samples give 0.25 and 0.5.
        for ( int i = 0; i < iSampleCount; ++i, f += fDelta ) {
            float fTotalProgress = m_TotalProgress[i] = fStart + (fEnd - fStart) * f;
            // Each half of the progress is rescaled to 0..1; for example, 0.75 feeds 0.5 into the
            // reversed ease.
            m_DistortionProgress[i] = (fTotalProgress < .5f)? m_easeFunction1.getEasedValue( 2 * fTotalProgress) : m_easeFunction2.getEasedValue(2 * (fTotalProgress - .5f) );
        }
    }
// Lifetime vars
    public int[] m_DisturbanceTexture = new int[]{-1};
    public byte[] m_DisturbanceData;
    public int m_DisturbanceDataSize;
    public Random mRandom;
    public EaseFunction  m_easeFunction1;
    public EaseFunction  m_easeFunction2;

    @Override
    public int getMaxSampleCount( boolean fullwidthbacksampling ){ return 5; }
    @Override
    public void updateUniforms() {
        super.updateUniforms();
        attach2DTex( mProgramObject, "u_disturbance", m_DisturbanceTexture[0] );
    }

////// FRAGMENT SHADER
    public static final String FRAGMENT_NOISE_2 =
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision highp float;\n" +
        "varying vec2 v_texCoords;\n" +
        "uniform sampler2D u_texture0;\n" +
        "uniform sampler2D u_texture1;\n" +
        "uniform sampler2D u_disturbance;\n" +
        "uniform int u_sampleCount;\n" +
        "uniform float u_totalProgress[30];\n" +
        "uniform float u_distortionProgress[30];\n" +
        "\n" +
        "void main(){\n" +
        "    vec4 color = vec4(0.0);\n" +
        "\n" +
        "    vec4 disturbance = texture2D(u_disturbance, vec2(v_texCoords.y, 0.0));\n" +
        "    float shift = disturbance.r - 0.5;\n" +
        "    float from = 0.0;\n" +
        "    float to = (shift > 0.0)? 1.0: -1.0;\n" +
        "    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
        "        float realShift;\n" +
        "        if ( u_totalProgress[i] < 0.5 ) {\n" +
        "            realShift = from + (shift - from) * u_distortionProgress[i];\n" +
        "        } else {\n" +
        "            realShift = to + (shift - to) * u_distortionProgress[i];\n" +
        "        }\n" +
        "        vec2 texCoords = v_texCoords;\n" +
        "        texCoords.x += realShift;\n" +
        "        {\n" +
        "            if (( texCoords.x >= 0.0 ) && ( texCoords.x <= 1.0 )) {\n" +
        "                color += texture2D(u_texture0, texCoords);\n" +
        "            } else if ( texCoords.x < 0.0 ){\n" +
        "                texCoords.x += 1.0;\n" +
        "                color += texture2D(u_texture1, texCoords);\n" +
        "            } else if ( texCoords.x > 1.0 ){\n" +
        "                texCoords.x -= 1.0;\n" +
        "                color += texture2D(u_texture1, texCoords);\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "\n" +
        "    color /= float(u_sampleCount);\n" +
        "\n" +
        "    if ( u_distortionProgress[0] > 0.75 ) {\n" +
        "        float lightness = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
        "        lightness = 0.5 + (lightness - 0.5) * 1.5;\n" +
        "        color = vec4(lightness, lightness, lightness, 1.0);\n" +
        "    }\n" +
        "\n" +
        "    gl_FragColor = color;\n" +
        "}";

    /**
     * For each fragment the shader looks up its row's offset. Before progress 0.5 it uses shift
     * times the eased value. After that it uses ±1 plus (shift ∓ 1) times the eased value, so an
     * eased value of 0 moves the row a whole width into the second texture. The samples are
     * averaged. When the first sample's eased value exceeds 0.75, the colour becomes luminance
     * with its contrast around 0.5 raised by 1.5.
     */
    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_NOISE_2;
    }
}
