/*
 * Runnable that works through every view selected in the cloud project screen. For each one it
 * reads the ProjectInfo stored under the basic_project_info tag, starts a Drive prefetch for it
 * and reveals the view, then it clears the selection.
 */
package app.project.ui;

import android.view.View;

import app.cloud.drive.upload.DriveManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

import java.util.Iterator;

public class CloudProjectCleanupTask implements Runnable
{
    public final ProjectDeleteHandler host;

    public CloudProjectCleanupTask(ProjectDeleteHandler host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        View view;
        // The for-update clause calls revealViewFor on each view after that view's prefetch. The
        // selection is cleared only after the loop has finished walking selectedViews.
        for (Iterator it = CloudProjectActivity.getSelectionManager(host.activity).selectedViews.iterator(); it.hasNext(); CloudProjectActivity.revealViewFor(host.activity, view)) {
            view = (View)it.next();

            ProjectInfo item = (ProjectInfo) view.getTag(R.id.basic_project_info);
            DriveManager.getInstance().startPrefetch(item);
        }
        CloudProjectActivity.getSelectionManager(host.activity).clearSelection();
    }
}
