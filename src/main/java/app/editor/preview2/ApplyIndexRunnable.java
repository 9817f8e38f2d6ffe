package app.editor.preview2;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.timeline.RoiSetting;

public class ApplyIndexRunnable implements Runnable {
    private final TimelineController host;
    private final RoiSetting item;
    private final int index;

    public ApplyIndexRunnable(TimelineController host, int index, RoiSetting newItem) {
        this.host = host;
        item = newItem;
        this.index = index;
    }

    @Override
    public void run() {
    	CommandGroup group = new CommandGroup();
    	// The commit and the event happen only when applyRoi returns true. Otherwise nothing runs,
    	// not even an undo and redo update.
    	if(TimelineController.videoTrackFieldOf(host).applyRoi(group, index, item)) {
    		TimelineController.applyEditBatch(host, group);
    		TimelineController.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
    	}
    }
}
