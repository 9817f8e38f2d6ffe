package com.torletro.cesar.audiofx;

/**
 * Represent audio effects applied to a clip.
 * <p>
 * At the current stage, there are:
 * <ul>
 * <li>Fade in: Volume level grows from 0% to 100% during the designated period.
 * <li>Fade out: Volume level decays from 100% to 0% during the designated period.
 * </ul>
 */
public class AudioFX {
	/** Default gain weight. */
	public static final double DEFAULT_GAIN = 1.0;
	/** Stands for invalid fade start time (easing) or fade stop time (fading). */
	public static final long INVALID_TIME = -1;
	/** Stands for there is no fade desired between start and stop time. */
    public static final long NO_FADE = 0;
    
	/**
	 * Linear multiplier kept alongside the fades; it is stored as given, with no range check.
	 */
	private final double mGainWeight;
	/** Fade-in easing function description, encapsulating fade start time and stop time. */
	private final AudioFade mFadeIn;
	/** Fade-out easing function description, encapsulating fade start time and stop time. */
	private final AudioFade mFadeOut;
	
	/**
     * AudioFX constructor.
     * @param gainWeight
     *          Linear gain weight.
     * @param fadeInStartUs
     *          Start time(in microseconds) of fading-in.
     *          To disable this fade-in, assign it to {@link #INVALID_TIME}.
     * @param fadeInDurationUs
     *          Time duration(in microseconds) of active fade-in.
     *          To disable this fade-in, assign it to {@link #NO_FADE}.
     * @param fadeOutStartUs
     *          Start time(in microseconds) of fading-out.
     *          To disable this fade-out, assign it to {@link #INVALID_TIME}.
     * @param fadeOutDurationUs
     *          Time duration(in microseconds) of active fade-out.
     *          To disable this fade-out, assign it to {@link #NO_FADE}.
     */
	public AudioFX( double gainWeight, long fadeInStartUs, long fadeInDurationUs, long fadeOutStartUs, long fadeOutDurationUs  ) {
		this.mGainWeight = gainWeight;
        // Either sentinel disables the fade. The NoEffect fade has a negative start, so AudioFade
        // reports full progress and weight 1.0 at every time.
        if( fadeInStartUs == INVALID_TIME || fadeInDurationUs == NO_FADE ) {
            mFadeIn = new AudioFade(INVALID_TIME, NO_FADE, new NoEffect());
        } else {
            // The stop time is the start plus the duration. For example, start 2,000,000 and
            // duration 500,000 give a fade from 2.0 s to 2.5 s.
            mFadeIn = new AudioFade(fadeInStartUs, fadeInStartUs + fadeInDurationUs, new LinearAscending());
        }
        // Same rule as fade-in: INVALID_TIME start or NO_FADE duration means no fade-out.
        if( fadeOutStartUs == INVALID_TIME || fadeOutDurationUs == NO_FADE ) {
            mFadeOut = new AudioFade(INVALID_TIME, NO_FADE, new NoEffect());
        } else {
            mFadeOut = new AudioFade(fadeOutStartUs, fadeOutStartUs + fadeOutDurationUs, new LinearDescending());
        }
	}
	
	/** Copy constructor. */
	protected AudioFX( double gainWeight, AudioFade fadeIn, AudioFade fadeOut ) {
		this.mGainWeight = gainWeight;
		// Each fade is copied, so this instance shares no AudioFade object with the caller; the
		// algorithm object is reused.
		this.mFadeIn = fadeIn.copy();
		this.mFadeOut = fadeOut.copy();
	}
	
	/** Linear gain weight. */
	public double getGainWeight() {
		return mGainWeight;
	}
	/** Fade-in easing parameters, encapsulating fade start time and stop time. */
	public AudioFade getFadeIn() {
		return mFadeIn;
	}
	/** Fade-out easing parameters, encapsulating fade start time and stop time. */
	public AudioFade getFadeOut() {
		return mFadeOut;
	}

	/**
	 * Produces an independent AudioFX with the same gain and copied fades.
	 */
	public AudioFX copy() {
		return new AudioFX( mGainWeight, mFadeIn, mFadeOut );
	}
}
