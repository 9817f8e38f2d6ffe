package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.timeline.RoiSetting;

public class ApplyUnitRunnable implements Runnable {
    private final TimelineController host;
    private final RoiSetting item;
    private final int units;
    private final boolean refresh;
    private final View view;

    public ApplyUnitRunnable(TimelineController host, View sender, int units, RoiSetting newItem, boolean refresh) {
    	this.host = host;
        item = newItem;
        this.units = units;
        this.refresh = refresh;
        view = sender;
    }

    @Override
    public void run() {
    	CommandGroup group = new CommandGroup();
    	// The batch is committed only when applyRoi returns true. The refresh below runs either
    	// way.
    	if(TimelineController.videoTrackFieldOf(host).applyRoi(group, view, units, item)) {
    		TimelineController.applyEditBatch(host, group);
    	}
        // true fires a full units-changed event. false only updates the undo and redo state.
        if(refresh) {
        	TimelineController.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
        	TimelineController.updateUndoRedoOf(host);
        }
    }
}
