package app.editor.preview2;

import app.editor.EventBus;

public class RefreshRunnable implements Runnable {
    private final TimelineController host;
	private final boolean refresh;
	
	public RefreshRunnable(TimelineController host, boolean refreshTimeline) {
		this.host = host;
		this.refresh = refreshTimeline;
	}

	@Override
	public void run() {
        // true fires a full units-changed event. false only updates the undo and redo state.
        if(refresh) {
        	TimelineController.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
        	TimelineController.updateUndoRedoOf(host);
        }
	}

}
