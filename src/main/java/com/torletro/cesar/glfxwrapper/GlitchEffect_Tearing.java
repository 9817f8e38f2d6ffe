/*
 * Renders a recurring tearing glitch in which frames pass through unchanged, and at intervals a
 * short burst shifts horizontal bands of the image sideways. Each call to
 * updateDistortionParameters advances a stage clock that alternates between a quiet gap and a
 * surge. Entering a surge calls initParametersForSurge, which rebuilds the low-resolution offset
 * map in m_BrokenData through generateBroken and uploads it to m_BrokenTexture. During a surge the
 * fragment shader averages two samples weighted from DISTORTION_RATIO0 and DISTORTION_RATIO1,
 * reading the map through u_broken, which updateUniforms binds. generateBroken depends on
 * initGLResources having allocated m_BrokenData and set its size.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class GlitchEffect_Tearing extends GlitchEffect_ContinuousBase {
    /**
     * Each fragment is displaced by the map's red and green values minus 0.50196, which is
     * 128/255, so a texel holding 128 leaves the fragment in place; the offset is scaled by each
     * sample's weight and the samples are averaged. Texels with alpha under 0.1 become gray
     * through luma weights and a 1.3 contrast stretch around 0.5. The frame is copied unchanged
     * when there are no samples or when both of the first two weights are zero.
     */
    public static final String FRAGMENT_TEARING =
            "#extension GL_OES_EGL_image_external : require" + "\n" +
            "precision highp float;" + "\n" +
            "varying vec2 v_texCoords;" + "\n" +
            "uniform sampler2D u_texture0;" + "\n" +
            "uniform sampler2D u_broken;" + "\n" +
            "uniform int u_sampleCount;" + "\n" +
            "uniform float u_totalProgress[" + "30" + "];" + "\n" +
            "uniform float u_distortionProgress[" + "30" + "];" + "\n" +
                    "\n" +
            "void main(){"  + "\n" +
            "    if ( u_sampleCount > 0 ) {" + "\n" +
            "        if (( u_distortionProgress[0] > 0.0 ) || ( u_distortionProgress[1] > 0.0 )) {" + "\n" +
            "            vec4 color = vec4(0.0);" + "\n" +
            "            vec4 broken = texture2D(u_broken, v_texCoords);" + "\n" +
            "            for ( int i = 0; i < u_sampleCount; i++ ) {" + "\n" +
            "                vec2 texCoords = v_texCoords + vec2(broken.r-0.50196, broken.g-0.50196) * " +
                                "u_distortionProgress[i];" + "\n" +
            "                vec4 srcColor = texture2D(u_texture0, texCoords);" + "\n" +
            "                if (broken.a < 0.1) {" + "\n" +
            "                    float colorLightness = 0.299 * srcColor.r + 0.587 * srcColor.g + 0.114 * srcColor.b;" + "\n" +
            "                    colorLightness = ( colorLightness - 0.5 ) * 1.3 + 0.5;" + "\n" +
            "                    color += vec4(colorLightness, colorLightness, colorLightness, 1.0);" + "\n" +
            "                } else {" + "\n" +
            "                    color += srcColor;" + "\n" +
            "                }" + "\n" +
            "            }" + "\n" +
            "" + "\n" +
            "            color /= float(u_sampleCount);" + "\n" +
            "            gl_FragColor = color;" + "\n" +
            "        } else {" + "\n" +
            "            gl_FragColor = texture2D(u_texture0, v_texCoords);" + "\n" +
            "        }" + "\n" +
            "    } else {" + "\n" +
            "        gl_FragColor = texture2D(u_texture0, v_texCoords);" + "\n" +
            "    }" + "\n" +
            "}";

    /**
     * RGBA map at one eighth of the view size in each direction, four bytes per texel, stored row
     * after row; it is allocated only while null, so a later initGLResources keeps the first width
     * and height.
     */
    public byte[] m_BrokenData = null;
    /**
     * Single-slot array so glGenTextures can write the handle into it; -1 means no texture, and
     * every upload or delete first checks for a positive handle.
     */
    public int[] m_BrokenTexture = {-1};
    public int m_nBrokenWidth, m_nBrokenHeight;

    /**
     * Layout used by the last surge; it is reset to -1 on the first update, so the first pick is
     * never bumped.
     */
    public int m_nPrevType;

    /**
     * Per-step weights for the two shader samples during a surge, one entry per
     * DISTORTION_FRAME_DURATION; the final pair is zero in both, so the last step of a surge shows
     * the frame undistorted.
     */
    public static float[] DISTORTION_RATIO0 = {0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f};
    public static float[] DISTORTION_RATIO1 = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f};
    public static long DISTORTION_FRAME_DURATION = 33333;
    public static int TYPE_COUNT = 4;

    public GlitchEffect_Tearing(Map<String, Object> glfxInfo) {
        super(glfxInfo);
    }

    @Override
    public void init() {
        super.init();

        // A surge lasts one step per table entry: 33333 × 7 = 233331 time units.
        m_lSurgeBase = DISTORTION_FRAME_DURATION * DISTORTION_RATIO1.length;
        // Base gap between surges; the first update divides it by the frequency parameter, e.g.
        // frequency 2 gives about 199900.
        m_lSurgeGap = 400000;
        m_fSurgeRatioBase = 0.0f;
        m_easeBound1 = 0.0f;
        m_easeBound2 = 1.0f;
        m_easeFunction1 = new EaseFunction.CubicEaseIn();
        m_easeFunction2 = new EaseFunction.ReversedEaseFunction(new EaseFunction.CubicEaseIn());
        mTextureWrapModeX = GLES20.GL_REPEAT;
        mTextureWrapModeY = GLES20.GL_REPEAT;

        // Seed applied on the first update, so the sequence of layouts and offsets repeats the
        // same way each time.
        m_nSeed = 3500;
    }

    @Override
    public void initGLResources() {
        super.initGLResources();

        // prepare texture for broken
        GLES20.glGenTextures(1, m_BrokenTexture, 0);

        // Example: a 1920×1080 view gives a 240×135 map of 129600 bytes; the division truncates,
        // so a view under 8 pixels gives a zero dimension.
        if ( m_BrokenData == null ) {
            m_nBrokenWidth = mViewWidth / 8;
            m_nBrokenHeight = mViewHeight / 8;
            m_BrokenData = new byte[ m_nBrokenWidth * m_nBrokenHeight * 4 ];
        }
        // Byte -128 is 128 unsigned, so every channel starts at 128: zero displacement and alpha
        // of about 0.5, above the shader's 0.1 gray threshold, which leaves the whole frame in
        // color.
        Arrays.fill(m_BrokenData, (byte) -128);

        if ( m_BrokenTexture[0] > 0 ) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_BrokenTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    m_nBrokenWidth, m_nBrokenHeight, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_BrokenData));

            // Nearest filtering keeps band edges sharp instead of interpolating offsets between
            // texels.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        }
    }

    @Override
    public void initParametersForSurge() {
        super.initParametersForSurge();

        generateBroken();
    }

    /**
     * Picks a layout, fills one or two full-width bands with a random sideways offset and color
     * flag, and uploads the result; after releaseGLResources only the array is updated.
     */
    public void generateBroken() {
        int i;
        int nRegionCount = 1;
        int[] nXPos = new int[4];
        int[] nYPos = new int[4];
        int[] nWidth = new int[4];
        int[] nHeight = new int[4];

        // Each call starts from the neutral map, so no band from the previous surge remains.
        Arrays.fill(m_BrokenData, (byte) -128);

        // pick a layout that differs from the previous surge
        int nType = m_Random.nextInt(TYPE_COUNT);
        // A repeat of the previous type is bumped to the next, wrapping 3 to 0, so consecutive
        // surges never share a layout; this makes the type after the previous one twice as likely
        // as the other two.
        if ( nType == m_nPrevType ) {
            nType++; nType %= TYPE_COUNT;
        }
        m_nPrevType = nType;

        // With a map height of 135, type 0 covers from row 67–84 to the bottom, type 1 covers the
        // top 50–67 rows, type 2 starts at row 33–50 and is 42–67 rows tall, and type 3 has a top
        // band 33–50 rows tall plus a band from row 75–101 to the bottom; every band stays inside
        // the map.
        if (nType == 0) {
            nXPos[0] = 0;
            nYPos[0] = (m_Random.nextInt(m_nBrokenHeight * 2) + m_nBrokenHeight * 8) / 16;
            nWidth[0] = m_nBrokenWidth;
            nHeight[0] = m_nBrokenHeight - nYPos[0];
        } else if (1 == nType) {
            nXPos[0] = 0;
            nYPos[0] = 0;
            nWidth[0] = m_nBrokenWidth;
            nHeight[0] = (m_Random.nextInt(m_nBrokenHeight * 2) + m_nBrokenHeight * 6) / 16;
        } else if (2 == nType) {
            nXPos[0] = 0;
            nYPos[0] = (m_Random.nextInt(m_nBrokenHeight * 2) + m_nBrokenHeight * 4) / 16;
            nWidth[0] = m_nBrokenWidth;
            nHeight[0] = (m_Random.nextInt(m_nBrokenHeight * 3) + m_nBrokenHeight * 5) / 16;
        } else {
            nXPos[0] = 0;
            nYPos[0] = 0;
            nWidth[0] = m_nBrokenWidth;
            nHeight[0] = (m_Random.nextInt(m_nBrokenHeight * 2) + m_nBrokenHeight * 4) / 16;

            nXPos[1] = 0;
            nYPos[1] = (m_Random.nextInt(m_nBrokenHeight * 3) + m_nBrokenHeight * 9) / 16;
            nWidth[1] = m_nBrokenWidth;
            nHeight[1] = m_nBrokenHeight - nYPos[1];

            nRegionCount = 2;
        }

        for ( i=0; i<nRegionCount; i++ ) {
            // Red becomes 152–159 or 97–104 unsigned, which is 24–31 steps either side of the
            // neutral 128, so at full weight the shader shifts the sample by about 0.094–0.122 of
            // the texture width; green and blue stay neutral, so there is no vertical shift.
            byte horizontalFlip = (byte) (m_Random.nextInt(2) == 0 ?
                    (m_Random.nextInt(8) + 128 + 24) : ((128-m_Random.nextInt(8)) - 24));
            // alpha 0 makes the shader draw the region in gray
            byte verticalFlip = (byte) (m_Random.nextInt(2) == 0 ? 0 : -128);

            // Byte offset of the band's first row; each row advances by the full stride of width ×
            // 4 bytes, and nXPos is 0 in every layout, so bands span the whole width.
            int nEnd = nYPos[i] * m_nBrokenWidth * 4;
            for (int nYIndex = 0; nYIndex < nHeight[i]; nYIndex++ ) {
                int nXIndex = nEnd + ( nXPos[i] * 4 );
                for (int nColumn = 0; nColumn < nWidth[i]; nColumn++ ) {
                    m_BrokenData[nXIndex++] = horizontalFlip;         // R
                    m_BrokenData[nXIndex++] = -128;                   // G
                    m_BrokenData[nXIndex++] = -128;                   // B
                    m_BrokenData[nXIndex++] = verticalFlip;           // A
                }
                nEnd += m_nBrokenWidth * 4;
            }
        }

        // Re-specifying the whole image replaces the previous layout on the GPU in one upload.
        if ( m_BrokenTexture[0] > 0 ) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_BrokenTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    m_nBrokenWidth, m_nBrokenHeight, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_BrokenData));

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        }
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();

        // Resetting to -1 makes generateBroken and any repeat release skip the deleted handle.
        if ( m_BrokenTexture[0] > 0 ) {
            GLES20.glDeleteTextures(1, m_BrokenTexture, 0);
            m_BrokenTexture[0] = -1;
        }
    }

    @Override
    public int getMaxSampleCount(boolean hasOESTexture) {
        // Two samples match the two weight tables and the shader's check on the first two weights.
        return 2;
    }

    @Override
    public void updateDistortionParameters(long lTransIn, long lTransOut, long lDur, long lCurrentTime, float fTransInRatio, float fTransOutRatio) {
        long lStageTime;
        float fRatio;

        // The first call seeds the generator, scales the gap by frequency once, and starts with a
        // half-length gap that has no surge.
        if ( !m_bInitialized ) {
            m_Random.setSeed(m_nSeed);

            float fFrequency = ((FloatParam) mGLFX.getParameter("IDS_Vi_Param_Frequency_Name")).getValue();
            // Adding 0.001 keeps a frequency of 0 from dividing by zero; such a frequency instead
            // gives a gap 1000 times the base.
            m_lSurgeGap = (long) (m_lSurgeGap / (fFrequency+0.001f));

            m_lStageDuration = m_lSurgeGap / 2;
            m_lCurrentStageTime = 0;
            m_bInSurge = false;
            m_nPrevType = -1;

            initParameters();

            m_bInitialized = true;
        }

        // Time within the current stage, clamped at zero and turned into a 0-to-1 ratio for
        // u_totalProgress.
        lStageTime = m_lCurrentStageTime - lCurrentTime >= 0 ? m_lCurrentStageTime - lCurrentTime : 0;
        fRatio = lStageTime / (float) m_lStageDuration;

        m_TotalProgress[0] = fRatio;
        if ( m_bInSurge ) {
            m_sampleCount = 2;
            // Each entry covers 33333 units: a stage time of 100000 gives index 3 and weights 0
            // and 1; indexes past the end are held at the last entry.
            int nDistortionIndex = (int) (lStageTime/DISTORTION_FRAME_DURATION);
            if ( nDistortionIndex >= DISTORTION_RATIO1.length ) {
                nDistortionIndex = DISTORTION_RATIO1.length - 1;
            }
            m_DistortionProgress[0] = DISTORTION_RATIO0[nDistortionIndex];
            m_DistortionProgress[1] = DISTORTION_RATIO1[nDistortionIndex];
        } else {
            // With zero samples the shader passes the frame through.
            m_sampleCount = 0;
            m_DistortionProgress[0] = 0.0f;
            m_DistortionProgress[1] = 0.0f;
        }

        // lCurrentTime is added to the stage clock as an increment; on overflow the remainder
        // carries into the next stage, and at most one switch happens per call.
        m_lCurrentStageTime += lCurrentTime;
        if ( m_lCurrentStageTime >= m_lStageDuration ) {
            m_lCurrentStageTime -= m_lStageDuration;
            if ( m_bInSurge ) {
                m_lStageDuration = m_lSurgeGap;
                m_bInSurge = false;
            } else {
                // Entering a surge rebuilds and uploads a new map right away, so the next call's
                // distortion uses the new layout.
                m_lStageDuration = m_lSurgeBase;
                m_bInSurge = true;
                initParametersForSurge();
            }
        }
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // The map is attached to u_broken each time uniforms are set.
        attach2DTex(mProgramObject, "u_broken", m_BrokenTexture[0]);
    }

    @Override
    public String getFragmentShaderCode() {
        return FRAGMENT_TEARING;
    }
}
