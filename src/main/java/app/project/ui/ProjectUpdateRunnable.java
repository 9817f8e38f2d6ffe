/*
 * Posted to the main thread by ProjectTaskCallback2; when run, it shows the rebuild dialog of that
 * subscriber's project activity.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectUpdateRunnable implements Runnable
{
    public final ProjectTaskCallback2 source;

    public ProjectUpdateRunnable(ProjectTaskCallback2 source)
    {
        this.source = source;
    }

    @Override
    public void run()
    {
        ProjectActivity.runShowRebuildDialog(source.activity);
    }
}
