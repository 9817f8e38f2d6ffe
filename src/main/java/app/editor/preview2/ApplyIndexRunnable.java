/*
 * Applies one RoiSetting at the given index through the host's video track field. Only when
 * applyRoiToAll reports a change is the command group committed as one edit batch, followed by
 * TIMELINE_UNITS_CHANGED.
 */
package app.editor.preview2;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.timeline.RoiSetting;

public class ApplyIndexRunnable implements Runnable {
    private final EditorPanel host;
    private final RoiSetting item;
    private final int index;

    public ApplyIndexRunnable(EditorPanel host, int index, RoiSetting newItem) {
        this.host = host;
        item = newItem;
        this.index = index;
    }

    @Override
    public void run() {
    	CommandGroup group = new CommandGroup();
    	if(EditorPanel.videoTrackFieldOf(host).applyRoiToAll(group, index, item)) {
    		EditorPanel.applyEditBatch(host, group);
    		EditorPanel.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
    	}
    }
}
