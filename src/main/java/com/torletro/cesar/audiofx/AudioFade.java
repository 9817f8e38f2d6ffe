package com.torletro.cesar.audiofx;

/**
 * Encapsulation of some parameters for a fade easing or fading effect.
 * <p>
 * The Fade-in/Fade-out actually shares the same parameters, except the interpolation function.
 * For fade-in, the interpolation function is increasing, 
 * and for fade-out it is decreasing.
 *
 */
public class AudioFade {
    /**
     * Margin around the fade window used by the outer guards. Times inside the margin fall through
     * to the formula, and clamping there also gives 0 or 100.
     */
    private static final long tolerantUS = 100*1000; // 0.1s
    
    /** 
     * Dummy effect.
     * It always outputs 100% signal during the whole timeline.
     */
    public static final AudioFade NO_EFFECT = new AudioFade(0,0,null) {
        /** Return full linear weight 100%. */
        public final double calculateFadeWeightOfSample( long currentUS ) { return 1.0; }
    };
            
    private final long mStartUS;
    private final long mStopUS;
    private final FadeAlgorithm mAlgo;
    
    public AudioFade( long startUS, long stopUS, FadeAlgorithm algo ) {
        this.mStartUS = startUS;
        this.mStopUS = stopUS;
        this.mAlgo = algo;
    }
    
    public AudioFade copy() {
        return new AudioFade( mStartUS, mStopUS, mAlgo );
    }
    
    /**
     * @param currentUS
     *            Current time in microseconds.
     * @return {@link Long} 0~100 Represents the progress from 0% (before effect
     *         start) to 100% (after effect end).
     */
    private long convertToFadePercentage(long currentUS) {
        // A negative start or stop, or an empty or reversed window, means no fade, so full
        // progress is reported.
        if (mStartUS < 0 || mStopUS < 0 || (mStopUS - mStartUS) <= 0) {
            return 100;
        }
        // Before the start time
        if (currentUS < (mStartUS - tolerantUS)) {
            return 0;
        }
        // Beyond the end time
        if (currentUS > (mStopUS + tolerantUS)) {
            return 100;
        }
        // Integer division truncates. For example, start 1,000,000, stop 3,000,000 and current
        // 1,500,000 give 500,000*100/2,000,000 = 25.
        long percent = (currentUS - mStartUS) * 100 / (mStopUS - mStartUS);
        percent = Math.max(0, percent);
        percent = Math.min(percent, 100);
        return percent;
    }
    
    /** Fade start time specified in microseconds. If start time is negative, not fading. */
    public long getStartTimeUS() {
        return mStartUS;
    }
    /** Fade stop time specified in microseconds. If stop time is negative, not fading. */
    public long getstopUSTimeUS() { 
        return mStopUS; 
    }
    /** 
     * Return linear weight of gain at this time specified in microseconds. 
     */
    public double calculateFadeWeightOfSample( long currentUS ) {
        // The weight is the algorithm's value for progress 0..100, e.g. 25 gives 0.25 ascending or
        // 0.75 descending.
        return mAlgo.interpolation( convertToFadePercentage(currentUS) );
    }

    /**
     * Maps fade progress to a sample weight, so fade-in and fade-out differ only in this function.
     */
    public interface FadeAlgorithm {
        /**
         * Input: 0~100 Represents the progress from 0% (before effect start) to 100%
         * (after effect end).
         * 
         * Output: 0.0~1.0 The weight of a sample.
         */
        public double interpolation(long percentage);
    }
    
}
