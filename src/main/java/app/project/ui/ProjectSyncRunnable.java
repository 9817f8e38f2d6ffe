/*
 * Fills the project screen's list panel with the given clips. It makes the list panel visible,
 * hides the help panel and binds each clip that is not hidden using the IO executor. It then adds
 * a Google Drive entry, shows the panel ad, and updates the shopping cart and notification icon.
 */
package app.project.ui;

import android.util.Log;
import android.view.View;

import ad.projectlist.ProjectListPanel;
import com.torletro.powerdirector.project.ProjectActivity;

import java.util.List;

public class ProjectSyncRunnable implements Runnable {
    public final List clips;
    public final ProjectActivity activity;

    public ProjectSyncRunnable(ProjectActivity activity, List clips) {
        this.activity = activity;
        this.clips = clips;
    }

    @Override
    public void run() {
        // Nothing is done unless the IO executor exists and is not shut down, because binding
        // hands that executor to each project row.
        if (ProjectActivity.getIoExecutor(this.activity) != null && !ProjectActivity.getIoExecutor(this.activity).isShutdown()) {
            // Old rows are cleared first so that running this again does not duplicate entries.
            ProjectActivity.getAdPanelPresenter(this.activity).clearViews();
            if (View.VISIBLE != ProjectActivity.getAdPanelPresenter(this.activity).getVisibility()) {
                ProjectActivity.getAdPanelPresenter(this.activity).setVisibility(View.VISIBLE);
            }
            // The help panel is hidden only if it is not hidden already.
            if (View.INVISIBLE != ProjectActivity.getHelpPanelPresenter(this.activity).getVisibility()) {
                ProjectActivity.getHelpPanelPresenter(this.activity).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < this.clips.size(); i++) {
                // Each clip is bound in its own try, so a clip that fails, including an element
                // that is not a ClipInfo, is logged and skipped while the rest continue.
                try {
                    ClipInfo clip = (ClipInfo) this.clips.get(i);
                    if (!clip.isHidden()) {
                        ProjectActivity.getAdPanelPresenter(this.activity).bindProject(clip, ProjectActivity.getIoExecutor(this.activity));
                    }
                } catch (Exception e) {
                    Log.e(ProjectActivity.getTag(), e.toString());
                }
            }
            ((ProjectListPanel) ProjectActivity.getAdPanelPresenter(this.activity)).addGoogleDriveEntry();
            ProjectActivity.showPanelAdForPresenter(activity, ProjectActivity.getAdPanelPresenter(this.activity));
            ProjectActivity.runUpdateShoppingCartVisibility(this.activity);
            ProjectActivity.runUpdateNotificationIcon(this.activity);
        }
    }
}
