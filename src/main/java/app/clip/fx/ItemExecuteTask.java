package app.clip.fx;

import android.view.View;

public class ItemExecuteTask implements TimelineTrack.Task2 {
    public ItemExecuteTask(TimelineTrack o, View v) {
        this.o = o;
        this.v = v;
    }

    @Override
    public void execute() {
        // Keeps the view so that the extension is reported for that item when the task runs.
        TimelineTrack.onItemExtended(o, this.v);
    }

    public final TimelineTrack o;
    public final View          v;
}
