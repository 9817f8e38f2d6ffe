/*
 * On click, asks the BlendingPanel to reset its fragment; the clicked view is not used.
 */
package app.editor.preview2;

import android.view.View;

public class ToolbarClickListener implements View.OnClickListener {
    private final BlendingPanel owner;
	
    public ToolbarClickListener(BlendingPanel blendingPanel) {
    	owner = blendingPanel;
	}

	@Override
	public void onClick(View v) {
		BlendingPanel.resetFragmentOf(owner);
	}
}
