/*
 * Offers null-tolerant shallow cloning for timeline clips: each helper returns null for a null
 * argument or when clone throws, logging the exception under TAG instead of passing it on.
 */
package app.timeline;

import android.util.Log;

public class CloneUtil {
    public static final String TAG = "o";

    public static TrackClip cloneOverlay(TrackClip toClone) {
        if (toClone == null) return null;
        try {
            return (TrackClip) toClone.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static MediaClip cloneClip(MediaClip toClone) {
        if (toClone == null) return null;
        try {
            return (MediaClip) toClone.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
