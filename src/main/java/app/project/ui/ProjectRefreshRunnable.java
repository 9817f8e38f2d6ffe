/*
 * Runnable that asks the project activity, when run, to show the free-trial offer if the
 * activity's own checks call for it.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectRefreshRunnable implements Runnable
{
    public final ProjectActivity activity;

    public ProjectRefreshRunnable(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProjectActivity.runShowFreeTrialIfNeeded(this.activity);
    }
}
