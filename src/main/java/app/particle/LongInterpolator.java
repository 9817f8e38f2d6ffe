package app.particle;

public class LongInterpolator implements KeyframeTrack.Interpolator2<Long> {

	@Override
	public Long interpolate(float fraction, Long from, Long to) {
		// The difference is scaled as a float, so very large longs lose precision before the cast
		// back.
		return (long)(from + (to - from) * fraction);
	}

}
