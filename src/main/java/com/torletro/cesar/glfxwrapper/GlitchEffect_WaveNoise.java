/*
 * Builds a wavy noise map for the inherited line-noise effect. Each row gets a base level from a
 * sum of two sinusoids across the map height, and each texel adds uniform noise around that level.
 * Only the red byte of every RGBA texel is written, and the map is uploaded to the inherited
 * disturbance texture with repeat wrapping and linear filtering.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Map;

public class GlitchEffect_WaveNoise extends GlitchEffect_LineNoise {

    public GlitchEffect_WaveNoise(Map<String, Object> glfxInfo) {
        super(glfxInfo);
    }

    @Override
    public void generateDisturbance() {
        int i, j;
        // offset1 falls in [0.48, 0.72) and offset2 in [0.4, 0.6), so the wave sum stays within
        // ±1.32 and fOffset between about 0.28 and 0.72.
        double offset1 = (m_Random.nextDouble() * 0.4 + 0.8) * 0.6;
        double offset2 = (m_Random.nextDouble() * 0.4 + 0.8) * 0.5;

        for ( j=0; j<mDisturbanceDataHeight; j++ ) {
            // Over the height, phase covers one full period, so the wave is seamless at the top
            // and bottom rows under repeat wrapping.
            double phase = 2 * Math.PI * j / mDisturbanceDataHeight;
            float so = (float) (Math.sin(2*phase + 0.31) * offset1 + Math.cos(4*phase + 0.23) * offset2);
            float fOffset = (so/6 + 0.5f);
            int nPos = j*mDisturbanceDataWidth;

            for (i=0; i<mDisturbanceDataWidth; i++, nPos++) {
                // The noise spans ±0.25 around the row level and is clamped to 0..1 before
                // scaling; e.g. 0.72 plus 0.25 gives 0.97, stored as 247.
                float f = (float) (m_Random.nextFloat() * 0.5f - 0.25f + fOffset);
                if ( f < 0.0f ) {
                    f = 0.0f;
                } else if ( f > 1.0f) {
                    f = 1.0f;
                }
                int n = (int) (f * 255);
                // Only byte 0 of each 4-byte texel is written; the other channels keep what the
                // inherited buffer already holds.
                m_DisturbanceData[nPos*4] = (byte) n;
            }
        }

        if ( m_DisturbanceTexture[0] > 0 ) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    mDisturbanceDataWidth, mDisturbanceDataHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(m_DisturbanceData));

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
    }

    @Override
    public void init() {
        super.init();

        m_nContinuous = true;
        m_nSeed = 2146;
    }
}
