/*
 * Runnable that dismisses the preview parent's progress dialog. It then passes the pending items
 * and the project to reportMissingClips together with the preview listener.
 */
package app.project.ui;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewExportTask implements Runnable
{
    public final PreviewLoadRunnable state;

    public PreviewExportTask(PreviewLoadRunnable state)
    {
        this.state = state;
    }

    @Override
    public void run()
    {
        state.parent.progressDialog.dismiss();
        PreviewerActivity.reportMissingClips(state.parent.previewListener, state.pendingItems, state.project);
    }
}
