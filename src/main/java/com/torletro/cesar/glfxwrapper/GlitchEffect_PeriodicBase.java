/*
 * Schedules separate effect intervals across the overlap window and, on each sample, decides
 * whether the time falls inside one. The first call after init builds the start and stop arrays
 * from the Frequency parameter and the min and max durations. Later calls walk an index through
 * those arrays and re-seek it when time goes backward or jumps past an interval. Subclasses get
 * updateDistortionParametersForNewFxPeriodic each time an interval is entered, and must implement
 * updateDistortionParametersForInEffect, which runs on every sample inside an interval.
 */
package com.torletro.cesar.glfxwrapper;

import glfx.param.FloatParam;

import java.util.Map;
import java.util.Random;

public abstract class GlitchEffect_PeriodicBase extends DistortionEffect_SinglePlane
{
    // Periodic
    public int m_nEffectIndex;
    public int m_nEffectCount;
    public long m_lEffectStartTime[];
    public long m_lEffectStopTime[];
    public long m_lPreviousTime;
    public EaseFunction m_easeFunction1;
    public EaseFunction m_easeFunction2;
    public boolean m_bInEffect;
    /**
     * The min and max durations are read but never assigned here, so they must be set before the
     * first updateDistortionParameters call.
     */
    public long m_lMinEffectDuration;
    public long m_lMaxEffectDuration;
    public Random m_Random;

    //----------------------------------------
    public GlitchEffect_PeriodicBase( Map<String, Object> p_descriptor ) {
        super( p_descriptor );
    }

    //----------------------------------------
    @Override
    public void init() {
        super.init();

        m_nEffectCount = -1;
        m_nEffectIndex = -1;
        m_lPreviousTime = -1;
        m_Random = new Random();
    }

    //----------------------------------------
    @Override
    public void updateDistortionParameters( long lPrevSampleTime, long plOverlapStartTime, long plOverlapStopTime,
                                               long videoClipDuration, float fPrevDistortionProgress, float fSamplingDeltaTimeProgress ) {
        // init resets the count to -1, so the schedule is built once per init, and later Frequency
        // changes have no effect until the next init.
        if ( -1 == m_nEffectCount ) {
            long lOverlapTime = plOverlapStopTime - plOverlapStartTime;
            float frequency = ((FloatParam)mGLFX.getParameter("IDS_Vi_Param_Frequency_Name")).getValue();

            // Gap between effects; reused as the leftover time when only one effect fits
            long lGapTime = (long)( m_lMaxEffectDuration / (0.001f+frequency) );
            long lAverageDuration = (m_lMaxEffectDuration + m_lMinEffectDuration)/2;
            // Example: max 1000, min 500, Frequency 1 and overlap 10000 give gap 999 and average
            // 750, so 10000 / 1749 = 5 effects, each 2000 - 999 = 1001 long, the first starting
            // 499 in.
            m_nEffectCount = (int)( lOverlapTime / ( lGapTime + lAverageDuration ) );
            long randomSegment=0;
            // With only one effect, its duration becomes the average and it starts half the
            // leftover in, which centres it; if the window is shorter than the average, the gap
            // clamps to 0 and the effect fills the window.
            if ( 0 == m_nEffectCount ) {
                m_nEffectCount = 1;
                lGapTime = lOverlapTime - lAverageDuration;
                if ( lGapTime < 0 )
                    lGapTime = 0;
            }

            m_lEffectStartTime = new long[m_nEffectCount];
            m_lEffectStopTime = new long[m_nEffectCount];

            long effectDuration = (long)(lOverlapTime/m_nEffectCount) - lGapTime;
            long effectStartTime = plOverlapStartTime + lGapTime/2;
            long effectStopTime;
            long jitter;
            for ( int i = 0 ; i < m_nEffectCount ; i++ ) {
                m_lEffectStartTime[i] = effectStartTime;
                m_lEffectStopTime[i] = effectStartTime + effectDuration;
                effectStopTime = m_lEffectStopTime[i];
                // Each gap is jittered by up to ±20%, and randomSegment undoes that jitter on the
                // next step, so every start sits off an even grid by only the latest jitter and
                // errors never build up.
                jitter = (long)( lGapTime * ( m_Random.nextFloat()*0.4f - 0.2f ) );
                effectStartTime = m_lEffectStopTime[i] + randomSegment + lGapTime + jitter;
                randomSegment = -jitter;
            }

            m_nEffectIndex = 0;
            m_bInEffect = false;
            m_lPreviousTime = lPrevSampleTime;
        }

        // Going backward (a seek) or past the current stop moves the index to the first interval
        // that has not yet ended; if none is left, the index equals the count and no effect runs.
        if ( lPrevSampleTime < m_lPreviousTime ||
                ( m_nEffectIndex < m_nEffectCount && lPrevSampleTime > m_lEffectStopTime[m_nEffectIndex] ) ) {
            // Reset
            m_nEffectIndex = 0;
            while( m_nEffectIndex < m_nEffectCount ) {
                if ( lPrevSampleTime > m_lEffectStopTime[m_nEffectIndex] )
                    m_nEffectIndex++;
                else
                    break;
            }
            m_bInEffect = false;
        }

        if ( m_nEffectIndex >= m_nEffectCount )
            m_bInEffect = false;
        else if ( m_bInEffect ) {
            if ( lPrevSampleTime > m_lEffectStopTime[m_nEffectIndex] ) {
                m_bInEffect = false;
                m_nEffectIndex++;
            }
        } else if ( lPrevSampleTime >= m_lEffectStartTime[m_nEffectIndex] ) {
            m_bInEffect = true;
            updateDistortionParametersForNewFxPeriodic( lPrevSampleTime, plOverlapStartTime, plOverlapStopTime, videoClipDuration, fPrevDistortionProgress, fSamplingDeltaTimeProgress );
        }

        if ( m_bInEffect )
            updateDistortionParametersForInEffect( lPrevSampleTime, plOverlapStartTime, plOverlapStopTime, videoClipDuration, fPrevDistortionProgress, fSamplingDeltaTimeProgress );
        else
            m_sampleCount = 0;

        m_lPreviousTime = lPrevSampleTime;
    }

    //----------------------------------------
    public void updateDistortionParametersForNewFxPeriodic( long lPrevSampleTime, long plOverlapStartTime, long plOverlapStopTime,
                                                               long videoClipDuration, float fPrevDistortionProgress, float fSamplingDeltaTimeProgress ) {
    }

    //----------------------------------------
    public abstract void updateDistortionParametersForInEffect( long lPrevSampleTime, long plOverlapStartTime, long plOverlapStopTime,
                                                                   long videoClipDuration, float fPrevDistortionProgress, float fSamplingDeltaTimeProgress );

}
