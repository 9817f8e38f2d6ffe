package app.particle;

public class LongInterpolator implements KeyframeTrack.Interpolator2<Long> {

	@Override
	public Long interpolate(float fraction, Long from, Long to) {
		// The difference is scaled as a double and added back to the exact start value, so very
		// large longs keep their precision.
		return from + (long)((to - from) * (double)fraction);
	}

}
