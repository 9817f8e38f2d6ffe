package app.clip.fx;

import android.view.View;

/**
 * Handles long-press gestures on timeline items by starting a drag of the
 * pressed view.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    /** Creates a new long-click listener bound to the provided timeline. */
    public ItemLongClickListener(TimelineTrack track) {this.track = track;}

    @Override
    public boolean onLongClick(View v) {
        TimelineTrack.startDrag(track, v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public final TimelineTrack track;

}
