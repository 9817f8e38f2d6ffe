/*
 * Switches the cloud screen to its local list on click. It cancels any running download, clears
 * the selected project row, then hands the list swap to a CloudUploadRunnable run through the
 * activity.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudDownloadClickListener implements View.OnClickListener {
    public final CloudProjectActivity activity;

    public CloudDownloadClickListener(CloudProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A download still in progress is cancelled, with interruption allowed, before the view
        // changes.
        if (CloudProjectActivity.getDownloadTask(this.activity) != null) {
            CloudProjectActivity.getDownloadTask(this.activity).cancel(true);
        }
        CloudProjectActivity.setLocalListFilled(this.activity, true);
        // The selected row loses its download button and its selected state, and the activity
        // forgets it, so no stale row stays highlighted.
        if (CloudProjectActivity.getSelectedProjectView(this.activity) != null) {
            View btnDownloadProject = CloudProjectActivity.getSelectedProjectView(this.activity).findViewById(R.id.btn_download_project);
            if (btnDownloadProject != null) {
                btnDownloadProject.setVisibility(View.GONE);
            }
            CloudProjectActivity.getSelectedProjectView(this.activity).setSelected(false);
            CloudProjectActivity.setSelectedProjectView(this.activity, null);
        }
        CloudProjectActivity.runInBackgroundFor(this.activity, new CloudUploadRunnable(this));
    }
}
