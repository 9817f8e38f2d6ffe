/*
 * Captures a track clip, a time and an index and, when run, passes them unchanged to the owning
 * touch listener's selectUnit.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.timeline.TrackClip;

public class ApplyTrackRunnable implements Runnable {

    public final TrackClip item;
    public final long time;
    public final int index;
    public final EditorActivity.TimelineTouchListener owner;

    public ApplyTrackRunnable(EditorActivity.TimelineTouchListener owner, TrackClip item, long time, int index) {
        this.owner = owner;
        this.item = item;
        this.time = time;
        this.index = index;
    }

    @Override
    public void run() {
        owner.selectUnit(item, time, index);
    }
}
