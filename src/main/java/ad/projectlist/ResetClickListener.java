/*
 * Cancels the ad timer first and then reloads the project list when clicked.
 */
package ad.projectlist;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final ProjectListPanel panel;

    public ResetClickListener(ProjectListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.cancelAdTimer();
        panel.refreshProjects();
    }
}
