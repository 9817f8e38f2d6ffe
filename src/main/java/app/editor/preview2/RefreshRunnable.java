/*
 * When run, fires TIMELINE_UNITS_CHANGED on the host if refresh is set, and otherwise only updates
 * the host's undo/redo state.
 */
package app.editor.preview2;

import app.editor.EventBus;

public class RefreshRunnable implements Runnable {
    private final EditorPanel host;
	private final boolean refresh;
	
	public RefreshRunnable(EditorPanel host, boolean refreshTimeline) {
		this.host = host;
		this.refresh = refreshTimeline;
	}

	@Override
	public void run() {
        if(refresh) {
        	EditorPanel.fireEvent(host, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
        	EditorPanel.updateUndoRedoOf(host);
        }
	}

}
