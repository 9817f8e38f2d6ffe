/*
 * Runs a repeating cycle of gap and surge stages over clip time and turns it into per-sample total
 * and distortion progress. Each frame, updateDistortionParameters places the time in the cycle and
 * fills the samples. It then advances stage time by frameDuration and calls decideStage, which
 * switches stages and calls the stage hooks; updateParameters runs last. The first call and any
 * timestamp jump rebuild the position from elapsed clip time. Subclasses set timing and easing
 * fields in init after super.init.
 */
package com.torletro.cesar.glfxwrapper;

import glfx.param.FloatParam;

import java.util.Map;
import java.util.Random;

public abstract class GlitchEffect_ContinuousBase extends DistortionEffect_SinglePlane{
	
	public static final boolean DEBUG_LOG			= false;
	public static final String TAG					= "GlitchEffect_ContinuousBase";
	public long		m_lSurgeBase;
	public long		m_lSurgeGap;
	/**
	 * Holds the previous frame's timestamp, used to spot seeks.
	 */
	public long		m_lLastProcessingTime;

	/**
	 * After each decideStage this stays below m_lStageDuration.
	 */
	public long		m_lCurrentStageTime;
	public long		m_lStageDuration;
	public boolean	m_bInSurge;

	public float		m_fSurgeRatioBase;
	/**
	 * Stage ratios below m_easeBound1 ease up, those above m_easeBound2 ease down, and those in
	 * between hold full strength 1.0.
	 */
	public float		m_easeBound1;
	public float		m_easeBound2;

	public EaseFunction m_easeFunction1;
	public EaseFunction m_easeFunction2;

	public boolean   m_bInitialized;
	public int 		m_nSeed;

	public Random m_Random;

	public GlitchEffect_ContinuousBase(Map<String, Object> viParams) {
		super( viParams );
	}

	@Override
	public void init() {
		super.init();

		m_bInitialized			= false;

		// Equal bounds at 0.5 leave no full-strength plateau, so the surge rises and then falls at
		// once.
		m_easeBound1 			= 0.5f;
		m_easeBound2 			= 0.5f;

		// The generator is created unseeded; the first update reseeds it with m_nSeed.
		m_Random = new Random();
	}

	public void initParameters() {

	}

	public void updateParameters( long lProgressTimeInStage, float fTotalProgress ) {

	}

	public void initParametersForSurge() {

	}

	public void initParametersForNonSurge() {

	}

	/**
	 * The loop lets a long jump skip whole stages, and hooks fire only for the stage the time
	 * lands in. Stage durations must be positive or the loop never ends.
	 */
	private void decideStage() {
		while( m_lCurrentStageTime >= m_lStageDuration ) {
			m_lCurrentStageTime -= m_lStageDuration;

			if( true == m_bInSurge ) {
				m_lStageDuration	= m_lSurgeGap;
				m_bInSurge			= false;

				if( m_lCurrentStageTime < m_lStageDuration ) {
					initParametersForNonSurge();
				}
			}
			else {
				m_lStageDuration	= m_lSurgeBase;

				m_bInSurge			= true;

				if( m_lCurrentStageTime < m_lStageDuration ) {
					initParametersForSurge();
				}
			}
		}
	}

	@Override
	public void updateDistortionParameters(long currentRawTS, long startTimeAsmixed, long endTimeAsmixed,
		long frameDuration, float distortionEffectPosition, float distortionEffectAmountReversed)
	{
		debugMsg( "updateDistortionParameters(), curr %d, start %d, end %d", currentRawTS, startTimeAsmixed, endTimeAsmixed );

		FrameProgress frameProgress = getFrameProgress( currentRawTS, startTimeAsmixed, endTimeAsmixed, frameDuration, endTimeAsmixed - startTimeAsmixed );
		float totalStartProgress = frameProgress.m_fStartProgress;
		float totalStopProgress = frameProgress.m_fStopProgress;
		m_sampleCount = getSampleCount( totalStartProgress, totalStopProgress, frameProgress.m_fFrameDurationToProgressRatio );
		if( false == m_bInitialized )
		{
			debugMsg( "updateDistortionParameters(), initial" );
			m_Random.setSeed( m_nSeed );

			FloatParam fpFrequency = (FloatParam)mGLFX.getParameter("IDS_Vi_Param_Frequency_Name");
			float fFrequency = fpFrequency.getValue();

			// A frequency of 0 or less leaves the gap unchanged.
			if( fFrequency > 0 ) {
				m_lSurgeGap = (long)(m_lSurgeGap / fFrequency);
			}

			m_lStageDuration	= m_lSurgeGap / 2;
			// Starts half a gap in, then fast-forwards by elapsed time. For example, with gap
			// 400000 and surge 800000, elapsed 1000000 uses 200000 of gap and 800000 of surge,
			// landing at the start of a gap.
			m_lCurrentStageTime = currentRawTS - startTimeAsmixed;
			m_bInSurge			= false;

			decideStage();
			initParameters();
			m_bInitialized		= true;
		}
		else if( false == ( currentRawTS - m_lLastProcessingTime > 0 && currentRawTS - m_lLastProcessingTime <= frameDuration + 1000 ) )
		{
			long dt = currentRawTS - m_lLastProcessingTime;
			debugMsg( "updateDistortionParameters(), seek for diff %d", dt );

			m_lStageDuration	= m_lSurgeGap / 2;
			m_lCurrentStageTime = currentRawTS - startTimeAsmixed;
			m_bInSurge			= false;

			decideStage();
		}
		m_lLastProcessingTime = currentRawTS;

		float fSampleProgressDistance = 1.0f / m_sampleCount;

		if( m_bInSurge )
		{
			debugMsg( "updateDistortionParameters(), in surge" );
			// The ternary yields a float, so the division is floating.
			float fStartProgress = (m_lCurrentStageTime - frameDuration >= 0 ? m_lCurrentStageTime - frameDuration : 0.0f ) / m_lStageDuration;
			float fStopProgress = m_lCurrentStageTime / (float)m_lStageDuration;
			float fSurgeRatio = 0.0f;
			// Samples sit at 1/n, 2/n, … 1 of the frame, so the last one matches the stop
			// progress; for example, n = 2 gives 0.5 and 1.0.
			float fRatioInStage = fSampleProgressDistance;
			for( int i=0; i < m_sampleCount; i++)
			{
				m_TotalProgress[i] = totalStartProgress + ( totalStopProgress - totalStartProgress ) * fRatioInStage;
				float fStageRatio = fStartProgress + ( fStopProgress - fStartProgress ) * (fRatioInStage);

				if( fStageRatio < m_easeBound1 ) {
					fSurgeRatio = m_fSurgeRatioBase + m_easeFunction1.getEasedValue( fStageRatio / m_easeBound1 ) * (1f-m_fSurgeRatioBase);
				}
				else if( fStageRatio > m_easeBound2 ) {
					fSurgeRatio = m_fSurgeRatioBase + m_easeFunction2.getEasedValue( ( fStageRatio - m_easeBound2 ) / ( 1.0f - m_easeBound2 ) ) * (1f-m_fSurgeRatioBase);
				}
				else {
					 fSurgeRatio = 1.0f;
				}

				m_DistortionProgress[i] = fSurgeRatio;

				fRatioInStage += fSampleProgressDistance;
			}
		}
		else
		{
			debugMsg( "updateDistortionParameters(), in gap" );
			// Draws one random level below m_fSurgeRatioBase per frame, scaled linearly up across
			// the samples.
			float fSurgeRatio = m_Random.nextFloat() * m_fSurgeRatioBase;
			float fRatioInStage = fSampleProgressDistance;
			for( int i=0;i < m_sampleCount; i++)
			{
				m_TotalProgress[i] = totalStartProgress + ( totalStopProgress - totalStartProgress ) * fRatioInStage;
				m_DistortionProgress[i] = fSurgeRatio * fRatioInStage;

				fRatioInStage += fSampleProgressDistance;
			}
		}

		m_lCurrentStageTime += frameDuration;
		// The next stage's hooks run here, before the next frame reads the parameters.
		decideStage();

		updateParameters( currentRawTS - startTimeAsmixed, totalStopProgress );
	}

	/**
	 * The body is empty, so debug calls print nothing, though their arguments are still boxed at
	 * each call.
	 */
	private void debugMsg( String msg, Object ... uniformLocations )
	{
	}
}
