/*
 * Switches the cloud screen from the cloud list to the local project list. It sets the upload
 * title and reloads the projects shown there.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudUploadRunnable implements Runnable {
    public final CloudDownloadClickListener cloudActivity;

    public CloudUploadRunnable(CloudDownloadClickListener cloudActivity) {
        this.cloudActivity = cloudActivity;
    }

    @Override
    public void run() {
        CloudProjectActivity.getCloudProjectList(cloudActivity.activity).setVisibility(View.GONE);
        CloudProjectActivity.getLocalProjectList(cloudActivity.activity).setVisibility(View.VISIBLE);
        // Old rows and any selection are cleared before refreshProjects, so the reload does not
        // add to stale entries or keep a stale selection.
        CloudProjectActivity.getLocalProjectList(cloudActivity.activity).removeAllViews();
        CloudProjectActivity.getSelectionManager(cloudActivity.activity).clearSelection();
        CloudProjectActivity.setListTitle(cloudActivity.activity, R.string.google_drive_upload_project_title);
        CloudProjectActivity.refreshProjects(cloudActivity.activity);
    }
}
