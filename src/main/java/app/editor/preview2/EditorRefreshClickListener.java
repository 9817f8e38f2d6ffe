/*
 * On click, clears the editor activity's transient tasks, reached through the speed panel's
 * activity reference; it does nothing once that reference yields null.
 */
package app.editor.preview2;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshClickListener implements View.OnClickListener {
    private final SpeedPanel owner;
	
    public EditorRefreshClickListener(SpeedPanel speedPanel) {
    	owner = speedPanel;
	}

	@Override
	public void onClick(View v) {
		EditorActivity editor = SpeedPanel.getActivityRef(owner).get();
		if(editor != null) {
			editor.clearTransientTasks();
		}
	}
}
