/*
 * FadeRange subclass adding nothing; FadeRange.EMPTY is built from it.
 */
package app.audio;

public class ActiveRange extends FadeRange {

    public ActiveRange(long start, long end, FadeCurve curve) {
        super(start, end, curve);
    }
}
