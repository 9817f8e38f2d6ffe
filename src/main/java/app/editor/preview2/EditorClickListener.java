/*
 * On click, resolves the blending panel's activity reference. If the activity is still there, it
 * clears transient tasks and posts a ShowTimelineRunnable to the main thread, which hides the
 * overlay.
 */
package app.editor.preview2;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorClickListener implements View.OnClickListener {
    private final BlendingPanel owner;
	
    public EditorClickListener(BlendingPanel blendingPanel) {
    	owner = blendingPanel;
	}

	@Override
	public void onClick(View v) {
	    EditorActivity editor = BlendingPanel.getActivityRef(owner).get();
		if(editor != null) {
			editor.clearTransientTasks();
			App.runOnMainThread(new ShowTimelineRunnable(this, editor));
		}
	}
}
