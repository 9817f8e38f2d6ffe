/*
 * Applies a RoiSetting to a count of units for the sender view through the host's video track
 * field, and commits the group as one edit batch only when applyRoiTo returns true.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.timeline.RoiSetting;

public class ApplyUnitRunnable implements Runnable {
    private final EditorPanel host;
    private final RoiSetting item;
    private final int units;
    private final boolean refresh;
    private final View view;

    public ApplyUnitRunnable(EditorPanel host, View sender, int units, RoiSetting newItem, boolean refresh) {
    	this.host = host;
        item = newItem;
        this.units = units;
        this.refresh = refresh;
        view = sender;
    }

    @Override
    public void run() {
    	CommandGroup group = new CommandGroup();
    	if(EditorPanel.videoTrackFieldOf(host).applyRoiTo(group, view, units, item)) {
    		EditorPanel.applyEditBatch(host, group);
    	}
        // Runs whether or not the edit applied: with refresh, TIMELINE_UNITS_CHANGED fires;
        // otherwise only the host's undo/redo state is updated.
        if(refresh) {
        	EditorPanel.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
        	EditorPanel.updateUndoRedoOf(host);
        }
    }
}
