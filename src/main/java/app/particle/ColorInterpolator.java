/*
 * Blends two packed ARGB colors for keyframe tracks by interpolating each of the four channels on
 * its own and packing them again.
 */
package app.particle;

import android.graphics.Color;

public class ColorInterpolator implements KeyframeTrack.Interpolator2<Integer> {

	@Override
	public Integer interpolate(float fraction, Integer from, Integer to) {
		int a1 = Color.alpha(from);
		int r1 = Color.red(from);
		int g1 = Color.green(from);
		int b1 = Color.blue(from);
		
		int a2 = Color.alpha(to);
		int r2 = Color.red(to);
		int g2 = Color.green(to);
		int b2 = Color.blue(to);

		// Each channel is truncated toward zero, so alpha going from 0 to 255 at fraction 0.5
		// gives 127.
		return Color.argb((int)(a1 + (a2 - a1) * fraction), (int)(r1 + (r2 - r1) * fraction), (int)(g1 + (g2 - g1) * fraction), (int)(b1 + (b2 - b1) * fraction));
	}

}
