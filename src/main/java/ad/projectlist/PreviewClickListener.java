/*
 * Turns a tap on the preview button into a preview request for the panel's selected project, read
 * at click time, so it follows whatever bindProject last set, or null after clearViews.
 */
package ad.projectlist;

import android.view.View;

public class PreviewClickListener implements View.OnClickListener {
    public final ProjectListPanel2 panel;

    public PreviewClickListener(ProjectListPanel2 panel){
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        this.panel.notifyPreviewRequested(ProjectListPanel2.getSelectedProject(this.panel));
    }
}
