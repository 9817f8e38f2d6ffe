/*
 * Replaces the inherited line-noise generator with horizontal bands of noisy brightness written
 * into the disturbance texture. Each band has a random height and level, and the texture is
 * uploaded with repeat wrapping and linear filtering. init sets a different shift step and seed.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Map;

public class GlitchEffect_BandNoise extends GlitchEffect_LineNoise {
	
	public GlitchEffect_BandNoise(Map<String, Object> args) {
		super(args);
	}
	
	@Override
	public void generateDisturbance() {
		// Each band is between 1/8 and 1/4 of the height; for example, height 64 gives bands of 8
		// to 15 rows. The first band's level, valve, is in [0.3, 0.7).
		int bandHeight = mDisturbanceDataHeight / 8;
		if (0 == bandHeight) bandHeight = 1;
		int bandHeightRange = mDisturbanceDataHeight / 8;
		if (0 == bandHeightRange) bandHeightRange = 1;
		int restBandHeight = bandHeight + m_Random.nextInt(bandHeightRange);
		int restHeight = mDisturbanceDataHeight - restBandHeight;
		float valve = 0.3f + m_Random.nextFloat() * 0.4f;
		float val = valve;
		float nextVal = 0.5f;
		for (int i = 0; i < mDisturbanceDataHeight; i++) {
			int offset = i * mDisturbanceDataWidth;
			for (int j = 0; j < mDisturbanceDataWidth; j++) {
				float noiseVal = m_Random.nextFloat() * 0.5f - 0.25f + val;
				if (noiseVal < 0.0f)
					noiseVal = 0.0f;
				else if (noiseVal > 1.0f)
					noiseVal = 1.0f;
				// Only the first byte of each RGBA texel is written: the band level plus noise in
				// ±0.25, clamped to [0,1]. Values above 127 wrap to negative bytes, but GL reads
				// the same bits as unsigned.
				m_DisturbanceData[(offset + j) * 4] = (byte) (noiseVal * 255.0f);
			}

			// Two rows before a band ends, the next level is chosen at least 0.1 away from the
			// current one, or set back to valve if no height remains. Those last two rows use the
			// midpoint to soften the edge.
			if (2 == --restBandHeight) {
				if (restHeight > 0) {
					do {
						nextVal = 0.3f + m_Random.nextFloat() * 0.4f;
					} while (Math.abs(val - nextVal) < 0.1f);
				} else {
					nextVal = valve;
				}
				val = (val + nextVal) / 2.0f;
			} else if (0 == restBandHeight && restHeight > 0) {
				restBandHeight = bandHeight + m_Random.nextInt(bandHeightRange);
				val = nextVal;
				restHeight -= restBandHeight;
				// A leftover smaller than half a band is added to this band, so no thin band is
				// left at the bottom.
				if (restHeight < (bandHeight / 2)) {
					restBandHeight += restHeight;
					restHeight = 0;
				}
			}
		}

		// Update texture
		if (m_DisturbanceTexture[0] > 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_DisturbanceTexture[0]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
					mDisturbanceDataWidth, mDisturbanceDataHeight, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_DisturbanceData));
	
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_LINEAR);
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		// Set after the base init so these values win.
		m_fDisturbanceShiftStep = -0.02f;
		m_nSeed = 7526;
	}
}
