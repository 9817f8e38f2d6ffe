/*
 * Rolls the input vertically through one full wrap per period with eased motion, plus a small
 * random horizontal shake. On its first call, updateDistortionParameters fixes the period from the
 * frequency parameter so that a whole number of periods fills the effect. Each frame it then fills
 * the per-sample progress arrays, which the shader averages as motion blur. The wrap modes set in
 * init let the shifted coordinates leave the 0..1 range.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;

import glfx.param.FloatParam;
import app.gl.render.GLRenderThread;

import java.util.Map;
import java.util.Random;

/**
 * <b>Jitter</b> effect shifts the V axis by an eased, periodic progress.
 * This class is a sub-class of <code>DistortionEffect_SinglePlane</code>.
 */
public class GlitchEffect_Jitter
extends DistortionEffect_SinglePlane {
	
	/**
	 * With repeat wrapping, a vertical offset of 1 shows the image back in place; with zero
	 * samples, the input is copied unchanged.
	 */
	public static final String FRAGMENT_JITTER =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision highp float;\n" +
		"varying vec2 v_texCoords;\n" +
		"uniform sampler2D u_texture0;\n" +
		"uniform float u_jitter;\n" +
		"uniform int u_sampleCount;\n" +
		"uniform float u_totalProgress[30];\n" +
		"uniform float u_distortionProgress[30];\n" +
		"\n" +
		"const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
		"\n" +
		"void main(){\n" +
		"    if ( u_sampleCount > 0 ) {\n" +
		"        vec4 color = vec4(0.0);\n" +
		"        for ( int i = 0; i < u_sampleCount; i++ ) {\n" +
		"            vec2 shift = vec2(u_jitter, u_distortionProgress[i] );\n" +
		"            vec2 texCoords = v_texCoords + shift;\n" +
		"            color += texture2D(u_texture0, texCoords);\n" +
		"        }\n" +
		"\n" +
		"        color /= float(u_sampleCount);\n" +
		"        gl_FragColor = color;\n" +
		"    } else {\n" +
		"        gl_FragColor = texture2D(u_texture0, v_texCoords);\n" +
		"    }\n" +
		"}";
	
	/**
	 * The period in timestamp units at frequency 1; higher frequencies shorten it.
	 */
	public static long DEFAULT_SHIFT_DURATION = 1000000L;

	public EaseFunction m_easeFunction;
	public int m_nSeed;
	public Random mRand;
	
	/**
	 * The length of one jitter period, derived from the
	 * <code>IDS_Vi_Param_Frequency_Name</code> parameter.
	 */
	public long m_lJitterDuration;

	/**
	 * Creates the parameters and allocates the variables.
	 * 
	 * @param parameters		The parameters passed to the base class.
	 */
	public GlitchEffect_Jitter( Map<String, Object> parameters ) {
		super( parameters );
	}
	
	@Override
	public void init() {
		
		super.init();
		
		m_easeFunction = new EaseFunction.CubicEaseInOut();
		
		// -1 marks the period as not yet computed. It is fixed on the first update after init, and
		// later frequency changes are ignored.
		m_lJitterDuration = -1;
		
		mTextureWrapModeX = GLES20.GL_MIRRORED_REPEAT;
		mTextureWrapModeY = GLES20.GL_REPEAT;
		
		// Unseeded, so the horizontal shake differs between runs.
		mRand = new Random();
		m_nSeed = 4000;
	}

	@Override
	public void updateDistortionParameters(
		long lCurrentTime, long lStartTime, long lStopTime, long lFrameDuration,
		float fStartSpeed, float fStopSpeed
	) {
		long lTotalDuration = lStopTime - lStartTime;
		FrameProgress frameProgress = getFrameProgress(
			lCurrentTime, lStartTime, lStopTime, lFrameDuration, lTotalDuration
		);
		float fProgressRemain = frameProgress.m_fStartProgress;
		float fProgressLast = frameProgress.m_fStopProgress;
		float fProgressDelta = frameProgress.m_fFrameDurationToProgressRatio;
		m_sampleCount = getSampleCount( fProgressRemain, fProgressLast, fProgressDelta );

		// get 'effect duration' when displacement first time
		if ( -1L == m_lJitterDuration ) {
			
			FloatParam frequencyParam = (FloatParam)mGLFX.getParameter(
				"IDS_Vi_Param_Frequency_Name"
			);

			float frequency = frequencyParam.getValue();
			// The 0.001 keeps the division finite at frequency 0. For a total of 5,000,000 at
			// frequency 2, the base is 499,750, the count is 10 and the period is 500,000, so the
			// effect ends on a period boundary. A total shorter than one base period gives a count
			// of 0 and makes the whole effect a single period.
			long lJitterDurationBase = (long)( DEFAULT_SHIFT_DURATION / ( frequency + 0.001f ) );
			long lJitterCount = (long)( Math.floor( (double)( lTotalDuration ) / (double)( lJitterDurationBase ) ) );
			m_lJitterDuration = lTotalDuration / ( lJitterCount <= 0L ? 1L : lJitterCount );
		}

		// record current 'effect duration' when displacement to next time
		long lJitterTimeCurrent = lCurrentTime - lStartTime;
		// Reduces elapsed time to within one period: 1,200,000 becomes 200,000, which is progress
		// 0.4. An exact multiple stays at a full period, which is progress 1.
		while ( lJitterTimeCurrent > m_lJitterDuration ) {
			lJitterTimeCurrent -= m_lJitterDuration;
		}
		
		// obtain : current progress because of "effect duration"
		float fProgress = (float)( lJitterTimeCurrent ) / (float)( m_lJitterDuration );

		// Spreads one frame's duration over the samples in period units, so the samples trace the
		// motion within the frame.
		float fJitterTimeDelta = (float)( lFrameDuration ) / (float)( m_lJitterDuration ) / (float)( m_sampleCount );
		float fProgressDelta2 = fProgressDelta / (float)( m_sampleCount );
		for ( int i = 0; i < m_sampleCount; i++ ) {
			
			m_TotalProgress[i] = fProgressRemain;
			fProgressRemain += fProgressDelta2;
			
			m_DistortionProgress[i] = m_easeFunction.getEasedValue( fProgress );
			fProgress += fJitterTimeDelta; // to next time
		}
	}
	
	@Override
	public void updateUniforms() {
		
		super.updateUniforms();
		
		int nHandle = GLES20.glGetUniformLocation(
			mProgramObject, "u_jitter"
		);
		GLRenderThread.checkGlError("glGetUniformLocation");

		// The horizontal shake falls in [-0.0025, 0.0025) and is redrawn on each call.
		GLES20.glUniform1f(
			nHandle, mRand.nextFloat() * 0.005f - 0.0025f
		);
		GLRenderThread.checkGlError("glUniform1f");
	}
	
	@Override
	public String getFragmentShaderCode() {
		return FRAGMENT_JITTER;
	}
	
	@Override
	public int getMaxSampleCount( boolean bGammaCorrectionNeeded ) {
		return ( 3 );
	}
}
