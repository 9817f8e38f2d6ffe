/*
 * When run, dispatches an ACTION_ENABLE_UNDO event carrying false through the event bus.
 */
package app.editor.preview2;

import app.editor.EventBus;

public class DisableUndoRunnable implements Runnable {
    private final EditorPanel host;

	public DisableUndoRunnable(EditorPanel host) {
		this.host = host;
    }

	@Override
	public void run() {
		EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_UNDO, false);
	}

}
