package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * <b>Line Noise</b> blends the input toward grey scale and adds
 * horizontal line noise taken from a disturbance texture.
 * This class is a sub-class <code>GlitchEffect_ContinuousBase</code>.
 */
public class GlitchEffect_LineNoise
extends GlitchEffect_ContinuousBase {

	/**
	 * The grey blend reaches one half at progress 1. Only the red channel of the disturbance is
	 * read, centred on 0.5, so a byte of 128 adds nothing.
	 */
	public static final String FRAGMENT_LINE_NOISE =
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
		"const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
		"\n" +
		"void main(){\n" +
		"    vec2 texCoords = v_texCoords;\n" +
		"    vec4 color = texture2D(u_texture0, texCoords);\n" +
		"    float luminance = dot(color.rgb, luminanceWeighting);\n" +
		"    vec3 greyScaleColor = vec3(luminance);\n" +
		"    color.rgb = mix(color.rgb, greyScaleColor, u_distortionProgress[0]/2.0);\n" +
		"    vec4 disturbance = texture2D(u_disturbance, vec2(v_texCoords.x, v_texCoords.y + u_disturbanceShift));\n" +
		"    float noise = (disturbance.r-0.5) * u_distortionProgress[0] * u_strength;\n" +
		"    color.rgb += noise;\n" +
		"    gl_FragColor = color;\n" +
		"}";
	
	/**
	 * These are defaults only; initParameters replaces them with half the view size before
	 * allocating the buffer.
	 */
	public int mDisturbanceDataWidth = 512;
	public int mDisturbanceDataHeight = 512;
	public byte[] m_DisturbanceData;
	public int[] m_DisturbanceTexture = { -1 };
	public float m_fDisturbanceShift;
	
	public float m_fDisturbanceShiftStep;
	
	// Whether the shift follows the timestamp instead of random steps.
	public boolean m_nContinuous;
	
	/**
	 * Creates the parameters and allocates the variables.
	 *
	 * @param parameters		    The parameters passed to the base class.
	 */
	public GlitchEffect_LineNoise( Map<String, Object> parameters ) {
		super( parameters );
	}

	/**
	 * Generates the disturbance data, with a random base level per row,
	 * and uploads it to the disturbance texture.
	 */
	public void generateDisturbance() {
		
		for ( int y = 0; y < mDisturbanceDataHeight; y++ ) {
			
			// The row base is 76 to 177; with a per-pixel offset of -64 to 63, r2 stays within 12
			// to 240, so the clamps matter only if these constants change.
			int r = 0x4C + m_Random.nextInt( 102 );
			// x is a pixel index; only its red byte is written, and the other three stay 0 from
			// allocation.
			for ( int x = y * mDisturbanceDataWidth;
				x < ( y + 1 ) * mDisturbanceDataWidth; x++ ) {

				int r2 = r + m_Random.nextInt( 128 ) - 64;
				// Value may exceed the boundary.
				if ( r2 > 255 ) {
					// (byte)-1 uploads as 255.
					m_DisturbanceData[x * 4] = (byte)( -1 );
				} else if ( r2 < 0 ) {
					m_DisturbanceData[x * 4] = 0;
				} else {
					m_DisturbanceData[x * 4] = (byte)( r2 );
				}
			}
		}
		
		// Make the noise data to the texture.
		if ( m_DisturbanceTexture[0] > 0 ) {
			
			GLES20.glBindTexture(
				GLES20.GL_TEXTURE_2D,
				m_DisturbanceTexture[0]
			);
	
			GLES20.glTexImage2D(
				GLES20.GL_TEXTURE_2D, 0,
				GLES20.GL_RGBA,
				mDisturbanceDataWidth, mDisturbanceDataHeight,
				0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
				ByteBuffer.wrap( m_DisturbanceData )
			);
	
			// Repeat lets the unbounded shift wrap instead of sticking at an edge; linear
			// filtering blends between neighbouring rows.
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT
			);
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT
			);
			
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR
			);
			GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR
			);
		}
	}
	
	@Override
	public void init() {
		
		super.init();
		
		m_lSurgeBase = 500000;
		m_lSurgeGap = 500000;
		m_fSurgeRatioBase = 0.2f;
 		m_easeBound1 = 0.4f;
 		m_easeBound2 = 0.6f;
		m_easeFunction1 = new EaseFunction.CubicEaseInOut();
		m_easeFunction2 = new EaseFunction.ReversedEaseFunction(
			new EaseFunction.CubicEaseInOut()
		);

		m_fDisturbanceShiftStep = 0.02f;
		m_nContinuous = false;
		
		m_nSeed = 6920;
	}
	
	@Override
	public void initGLResources() {
		
		super.initGLResources();
		
		// Data generated before this name exists is not uploaded until generateDisturbance runs
		// again.
		GLES20.glGenTextures( 1, m_DisturbanceTexture, 0 );
	}
	
	@Override
	public void initParameters() {
		
		super.initParameters();
		
		// Half the view, rounded down to powers of two so that GL_REPEAT is allowed: for 1280x720
		// the texture is 512x256, or 524,288 bytes, reallocated and regenerated on every call.
		mDisturbanceDataWidth = Integer.highestOneBit(mViewWidth / 2);
		mDisturbanceDataHeight = Integer.highestOneBit(mViewHeight / 2);
		
		m_DisturbanceData = new byte[
			mDisturbanceDataWidth * mDisturbanceDataHeight * 4
		];
		
		// generateDisturbance writes into this buffer, so the buffer must be allocated first.
		generateDisturbance();
		
		m_fDisturbanceShift = 0.0f;
	}
	
	@Override
	public void releaseGLResources() {
		
		super.releaseGLResources();
		
		// Deletes the noise texture object.
		if ( m_DisturbanceTexture[0] > 0 ) {
			GLES20.glDeleteTextures( 1, m_DisturbanceTexture, 0 );
			m_DisturbanceTexture[0] = -1;
		}
	}
	
	@Override
	public void updateParameters(
		long lTimeStamp, float fSpeed
	) {
		
		if ( m_nContinuous ) {
			// The shift grows by 0.02 per 33,333 timestamp units: a timestamp of 1,000,000 gives
			// 0.6.
			m_fDisturbanceShift = m_fDisturbanceShiftStep * lTimeStamp / 33333.0f;
		} else {
			// This random walk leans upward, 60% up and 40% down, for an average drift of +0.004
			// per call. The value is never wrapped here; the texture's repeat mode does that.
			if ( m_Random.nextFloat() > 0.4f ) {
				m_fDisturbanceShift += m_fDisturbanceShiftStep;
			} else {
				m_fDisturbanceShift -= m_fDisturbanceShiftStep;
			}
		}
	}

	@Override
	public void updateUniforms() {
		
		super.updateUniforms();
		
		attach2DTex( mProgramObject, "u_disturbance",  m_DisturbanceTexture[0] );

		int nHandle = GLES20.glGetUniformLocation(
			mProgramObject, "u_disturbanceShift"
		);
		GLRenderThread.checkGlError("glGetUniformLocation");
		
		GLES20.glUniform1f( nHandle, m_fDisturbanceShift );
		GLRenderThread.checkGlError("glUniform1f");
		
		// Handles the "strength" parameter for this effect.
		nHandle = GLES20.glGetUniformLocation(
			mProgramObject, "u_strength"
		);
		GLRenderThread.checkGlError("glGetUniformLocation");
		// Strength is read on every draw, so a change applies to the next frame.
		FloatParam param = (FloatParam)mGLFX.getParameter(
			"IDS_Vi_Param_Strength_Name"
		);
		GLES20.glUniform1f( nHandle, param.getValue() );
		GLRenderThread.checkGlError("glUniform1f");
	}
	
	@Override
	public String getFragmentShaderCode() {
		
		return FRAGMENT_LINE_NOISE;
	}
	
	@Override
	public int getMaxSampleCount( boolean bGammaCorrectionNeeded ) {
		
		// One sample is enough, since the shader reads only index 0.
		return ( 1 );
	}
}
