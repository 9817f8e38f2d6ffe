/*
 * Orders position keyframes by ascending time. Equal times compare as zero, so a stable sort keeps
 * those keyframes in their input order.
 */
package app.particle;

import java.util.Comparator;

public class KeyframeTimeComparator implements Comparator<PositionTrack.Keyframe> {
        @Override
        public int compare(PositionTrack.Keyframe o1, PositionTrack.Keyframe o2) {
            if (o1.time < o2.time) {
                return -1;
            }

            if (o1.time > o2.time) {
                return 1;
            }

            return 0;
        }
    }
