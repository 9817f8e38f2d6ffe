package app.audio;

public class FadeRange {

    /**
     * Shared zero-length range whose curve is null, unlike every range AudioFx builds.
     */
    public static final FadeRange EMPTY = new ActiveRange(0, 0, null);

    public final long start;

    public final long end;

    public final FadeCurve curve;

    public FadeRange(long start, long end, FadeCurve curve) {
        this.start = start;
        this.end = end;
        this.curve = curve;
    }

    /**
     * Always returns a plain FadeRange, even on an ActiveRange, and shares the same curve object.
     */
    public FadeRange copy() {
        return new FadeRange(start, end, curve);
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * The gain at media time us: a fade-in rises linearly from 0 at start to 1 at end, a fade-out
     * falls from 1 to 0; an empty or negative range, or no fade curve, gives 1. Times within 0.1 s
     * outside the range are clamped to its ends.
     */
    public double getWeight(long us) {
        if (!(curve instanceof FadeInCurve) && !(curve instanceof FadeOutCurve)) {
            return 1.0;
        }
        long percent;
        if (start < 0 || end < 0 || end - start <= 0) {
            return 1.0;
        } else if (us < start - 100000L) {
            percent = 0;
        } else if (us > end + 100000L) {
            percent = 100;
        } else {
            percent = Math.min(100, Math.max(0, (us - start) * 100 / (end - start)));
        }
        return curve instanceof FadeInCurve ? percent / 100.0 : 1.0 - percent / 100.0;
    }

    static class FadeInCurve implements FadeCurve {
        public FadeInCurve() {
        }
    }

    static class FadeOutCurve implements FadeCurve {
        public FadeOutCurve() {
        }
    }

    static class NoCurve implements FadeCurve {
        public NoCurve() {
        }
    }

    /**
     * Marker interface; the curve kind is told only by the implementing class.
     */
    public interface FadeCurve {
    }
}
