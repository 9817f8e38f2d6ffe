/*
 * Orders keyframes by ascending time for sorting; equal times compare as 0, and the stored track
 * is never used in a comparison.
 */
package app.particle;

import java.util.Comparator;

public class KeyframeComparator implements Comparator<KeyframeTrack.Keyframe> {
	public final KeyframeTrack track;
	public KeyframeComparator(KeyframeTrack t) {
		track = t;
	}
	
	@Override
	public int compare(KeyframeTrack.Keyframe lhs,
			KeyframeTrack.Keyframe rhs) {
		if (lhs.time < rhs.time) {
			return -1;
		} else if (lhs.time > rhs.time) {
			return 1;
		}
		
		return 0;
	}
}
