/*
 * Runnable that shows the host delete handler's delete dialog when run.
 */
package app.project.ui;

public class ViewRefreshTask implements Runnable
{
    public final ProjectDeleteHandler host;

    public ViewRefreshTask(ProjectDeleteHandler host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        ProjectDeleteHandler.showDeleteDialogFor(host);
    }
}
