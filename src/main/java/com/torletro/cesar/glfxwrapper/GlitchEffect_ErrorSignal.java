/*
 * Smears the input along a small random offset and overlays coloured strips read from a small
 * noise texture. Each surge rebuilds the strip pattern through generateNoise, which uploads it
 * only after initGLResources has created the texture id. Each updateUniforms call picks a fresh
 * offset that moves both the smear and the noise lookup. The base class supplies the sample count
 * and the per-sample progress the shader reads.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * <b>Error Signal</b> makes the input appear distorted and overlays
 * coloured noise strips on it. This class is a sub-class of
 * <code>GlitchEffect_ContinuousBase</code>.
 */
public class GlitchEffect_ErrorSignal extends GlitchEffect_ContinuousBase {
	
	/**
	 * Each sample is dimmed by a third of its progress, so at progress 1 it keeps two thirds of
	 * its colour; a noise texel is added only where its alpha is below the first sample's
	 * progress, so more strips appear as progress grows.
	 */
	public static final String FRAGMENT_ERROR_SIGNAL =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision highp float;\n" +
		"varying vec2 v_texCoords;\n" +
		"uniform sampler2D u_texture0;\n" +
		"uniform sampler2D u_noise;\n" +
		"uniform vec2 u_noiseShift;\n" +
		"uniform int u_sampleCount;\n" +
		"uniform float u_totalProgress[30];\n" +
		"uniform float u_distortionProgress[30];\n" +
		"\n" +
		"void main(){\n" +
		"    vec2 texCoords = v_texCoords;\n" +
		"    vec4 color = vec4(0.0);\n" +
		"    for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
		"        vec2 realShift = u_noiseShift * u_distortionProgress[i];\n" +
		"        vec2 texCoords = v_texCoords + realShift;\n" +
		"        vec4 tempColor = texture2D(u_texture0, texCoords);\n" +
		"        color += tempColor * (1.0 - ( u_distortionProgress[i] / 3.0));\n" +
		"    }\n" +
		"    color /= float(u_sampleCount);\n" +
		"\n" +
		"    vec4 noise = texture2D(u_noise, v_texCoords + u_noiseShift);\n" +
		"    if ( noise.a < u_distortionProgress[0] ) {\n" +
		"        color.rgb += noise.rgb * u_distortionProgress[0];\n" +
		"    }\n" +
		"\n" +
		"    gl_FragColor = color;\n" +
		"}";
	
	/**
	 * Allocated on the first generateNoise call, sized from the view at that time, and never
	 * resized.
	 */
	public byte[] m_NoiseData = null;
	public int[] m_NoiseTexture = { -1 };
	public int m_nNoiseWidth = 0;
	public int m_nNoiseHeight = 0;
	
	/**
	 * Creates the parameters and allocates the variables.
	 *
	 * @param			parameters	The parameters passed to the base class.
	 */
	public GlitchEffect_ErrorSignal( Map<String, Object> parameters ) {
		super( parameters );
	}
	
	/**
	 * Generates the noise data.
	 */
	public void generateNoise() {
		
		if ( null == m_NoiseData ) {
			
			// One noise texel per 8x8 block of the view: 1280x720 gives 160x90, or 57,600 bytes.
			m_nNoiseWidth = mViewWidth / 8;
			m_nNoiseHeight = mViewHeight / 8;
			
			m_NoiseData = new byte[m_nNoiseWidth * m_nNoiseHeight * 4];
		}
		
		Arrays.fill( m_NoiseData, (byte)( 0x00 ) );

		int nTotalPixels = m_nNoiseWidth * m_nNoiseHeight;
		int nStripCount = 4 + m_Random.nextInt( 4 );
		for ( int i = 0; i < nStripCount; i++ ) {
			
			// A start below total minus five rows and a length of two to five rows keep every
			// strip inside the buffer: for 160x90, start < 13,600 and length is 320 to 799 texels.
			// The noise needs more than five rows, or nextInt gets a non-positive bound and
			// throws.
			int nStartPos = m_Random.nextInt(
				nTotalPixels - 5 * m_nNoiseWidth
			);
			int nDirection = m_Random.nextInt( 3 );
			int nWidth = m_Random.nextInt( 3 * m_nNoiseWidth ) + 2 * m_nNoiseWidth;
			byte value = (byte)( m_Random.nextInt( 192 ) );

			byte r;
			byte g;
			byte b;
			if ( 0 == nDirection ) {
				r = 64;
				g = 64;
				// Under GL_UNSIGNED_BYTE, -64 reads back as 192, so each strip has one channel
				// near 0.75 and two near 0.25.
				b = -64;
			} else if ( 1 == nDirection ) {
				r = 64;
				g = -64;
				b = 64;
			} else {
				r = -64;
				g = 64;
				b = 64;
			}
			
			for ( int j = nStartPos; j < nStartPos + nWidth; j++ ) {
				
				// The first byte of each texel lands in the texture's red channel, since the
				// upload is RGBA.
				m_NoiseData[j * 4] = b;
				m_NoiseData[j * 4 + 1] = g;
				m_NoiseData[j * 4 + 2] = r;
				// Alpha runs 0 to 191 and is the threshold the shader compares with progress;
				// cleared texels have alpha 0 but add no colour.
				m_NoiseData[j * 4 + 3] = value;
			}
		}
		
		// Make the noise data to the texture.
		if ( m_NoiseTexture[0] > 0 ) {
			
			// Reached only after initGLResources has set a positive id; before that the strips
			// exist only in the byte array.
			GLES20.glBindTexture(
				GLES20.GL_TEXTURE_2D,
				m_NoiseTexture[0]
			);
	
			GLES20.glTexImage2D(
				GLES20.GL_TEXTURE_2D, 0,
				GLES20.GL_RGBA,
				m_nNoiseWidth, m_nNoiseHeight,
				0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
				ByteBuffer.wrap( m_NoiseData )
			);
	
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE
			);
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE
			);
			
			// Point sampling.
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_NEAREST
			);
			// Nearest filtering keeps strip edges hard.
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_NEAREST
			);
		}
	}
	
	@Override
	public void init() {
		
		super.init();
		
		m_lSurgeBase = 400000;
		m_lSurgeGap = 400000;
		m_fSurgeRatioBase = 0.15f;
		m_easeFunction1 = new EaseFunction.CubicEaseIn();
		m_easeFunction2 = new EaseFunction.ReversedEaseFunction( new EaseFunction.CubicEaseIn() );
		
		m_nSeed = 3500;
	}

	@Override
	public void initGLResources() {
		
		super.initGLResources();
		
		GLES20.glGenTextures( 1, m_NoiseTexture, 0 );
	}
	
	@Override
	public void initParametersForSurge() {
		
		super.initParametersForSurge();
		
		generateNoise();
	}
	
	@Override
	public void releaseGLResources() {
		
		super.releaseGLResources();
		
		// Deletes the noise texture object.
		if ( m_NoiseTexture[0] > 0 ) {
			GLES20.glDeleteTextures( 1, m_NoiseTexture, 0 );
			// Resetting to -1 makes the > 0 checks skip uploads and repeat deletes after release.
			m_NoiseTexture[0] = -1;
		}
	}
	
	@Override
	public void updateUniforms() {
		
		super.updateUniforms();
		
		attach2DTex( mProgramObject, "u_noise",  m_NoiseTexture[0] );

		int nHandle = GLES20.glGetUniformLocation(
			mProgramObject, "u_noiseShift"
		);
		GLRenderThread.checkGlError("glGetUniformLocation");
			
		// The horizontal offset falls in [-0.005, 0.005) and the vertical one in [-0.025, 0.025),
		// so the shake is mostly vertical.
		float x = m_Random.nextFloat() * 0.01f - 0.005f;
		float y = m_Random.nextFloat() * 0.05f - 0.025f;
		GLES20.glUniform2f( nHandle, x, y );
		GLRenderThread.checkGlError("glUniform2f");
	}
	
	@Override
	public String getFragmentShaderCode() {

		return FRAGMENT_ERROR_SIGNAL;
	}

	@Override
	public int getMaxSampleCount( boolean bGammaCorrectionNeeded ) {
		
		// Five samples, well under the shader's 30-slot arrays.
		return ( 5 );
	}
}
