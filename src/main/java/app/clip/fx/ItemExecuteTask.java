/*
 * Callback that hands its stored view to TimelineTrack.onItemExtended, for example after
 * ExtendItemViewCommand resizes and rebinds a clip view.
 */
package app.clip.fx;

import android.view.View;

public class ItemExecuteTask implements TimelineTrack.Task2 {
    public ItemExecuteTask(TimelineTrack track, View v) {
        this.track = track;
        this.v = v;
    }

    @Override
    public void execute() {
        TimelineTrack.onItemExtended(track, this.v);
    }

    public final TimelineTrack track;
    public final View          v;
}
