/*
 * Hides the editor activity's overlay when run; EditorClickListener posts it to the main thread
 * after clearing the activity's transient tasks.
 */
package app.editor.preview2;

import com.torletro.powerdirector.EditorActivity;

public class ShowTimelineRunnable implements Runnable {
    private final EditorClickListener listener;
    private final EditorActivity editor;
	
    public ShowTimelineRunnable(EditorClickListener clickListener, EditorActivity activity) {
    	listener = clickListener;
    	editor = activity;
	}

	@Override
	public void run() {
		editor.hideOverlay();
	}	
}
