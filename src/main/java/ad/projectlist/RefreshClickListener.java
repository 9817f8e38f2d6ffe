/*
 * Refresh button handler for the ad panel: it cancels the ad timer before refreshing the projects,
 * the same steps the NEW_PROJECT hot key takes.
 */
package ad.projectlist;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {

    public final EmptyProjectAdPanel controller;

    public RefreshClickListener(EmptyProjectAdPanel controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        this.controller.cancelAdTimer();
        this.controller.refreshProjects();
    }
}
