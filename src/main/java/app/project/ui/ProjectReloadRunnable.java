/*
 * Asks the project activity to show its ad now. No projects are reloaded here.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectReloadRunnable implements Runnable {
    public final ProjectActivity activity;

    public ProjectReloadRunnable(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProjectActivity.runShowAdNow(this.activity);
    }
}
