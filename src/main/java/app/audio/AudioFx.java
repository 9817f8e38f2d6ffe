/*
 * Holds a gain value with a fade-in and a fade-out FadeRange whose getWeight gives the fade factor
 * at a media time. Ranges are either copied from ready ones or built from start-and-length pairs,
 * and copy() goes back through the copying constructor.
 */
package app.audio;

public class AudioFx {

    public final FadeRange fadeIn;

    public final FadeRange fadeOut;

    public final double gain;

    /**
     * Both ranges are copied, so a null range throws NullPointerException; each copy shares its
     * curve object with the original.
     */
    public AudioFx(double gain, final FadeRange fadeIn, final FadeRange fadeOut) {
        this.gain = gain;
        this.fadeIn = fadeIn.copy();
        this.fadeOut = fadeOut.copy();
    }

    /**
     * The second long of each pair is a length: fadeOutStart 5000000 with fadeOutEnd 1000000 gives
     * the range 5000000 to 6000000.
     */
    public AudioFx(double gain, long fadeInStart, long fadeInEnd, long fadeOutStart, long fadeOutEnd) {
        this.gain = gain;

        // A start of -1 or a zero length disables that fade: the range -1..0 with NoCurve, for
        // which getWeight returns 1.0.
        if (fadeInStart == -1 || fadeInEnd == 0) {
            this.fadeIn = new FadeRange(-1, 0, new FadeRange.NoCurve());
        } else {
            this.fadeIn = new FadeRange(fadeInStart, fadeInStart + fadeInEnd, new FadeRange.FadeInCurve());
        }

        if (fadeOutStart == -1 || fadeOutEnd == 0) {
            this.fadeOut = new FadeRange(-1, 0, new FadeRange.NoCurve());
        } else {
            this.fadeOut = new FadeRange(fadeOutStart, fadeOutStart + fadeOutEnd, new FadeRange.FadeOutCurve());
        }
    }

    public AudioFx copy() {
        return new AudioFx(gain, fadeIn, fadeOut);
    }

    public FadeRange getFadeIn() {
        return fadeIn;
    }

    public FadeRange getFadeOut() {
        return fadeOut;
    }

    public double getGain() {
        return gain;
    }

    @Override
    public String toString() {
        return String.format("[AudioFX %d, gain %f, fadeIn %d~%d, fadeOut %d~%d]",
                hashCode(), gain, fadeIn.getStart(), fadeIn.getEnd(), fadeOut.getStart(), fadeOut.getEnd());
    }
}
