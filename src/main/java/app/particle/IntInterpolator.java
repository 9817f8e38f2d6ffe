/*
 * Linearly interpolates integers for keyframe tracks and truncates the result toward zero, so
 * going from 0 to 3 at fraction 0.5 gives 1.
 */
package app.particle;

public class IntInterpolator implements KeyframeTrack.Interpolator2<Integer> {

	@Override
	public Integer interpolate(float fraction, Integer from, Integer to) {
		return (int)(from + (to - from) * fraction);
	}

}
