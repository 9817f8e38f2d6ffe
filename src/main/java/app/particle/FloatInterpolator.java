/*
 * Linearly interpolates floats for keyframe tracks: fraction 0 returns from, and fraction 1
 * returns to.
 */
package app.particle;

public class FloatInterpolator implements KeyframeTrack.Interpolator2<Float> {

	@Override
	public Float interpolate(float fraction, Float from, Float to) {
        return from + (to - from) * fraction;
	}

}
