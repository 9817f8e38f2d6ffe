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
