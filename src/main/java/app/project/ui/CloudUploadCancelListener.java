/*
 * Cancel button handler for a running Drive upload. It calls the task's cancel with true and then
 * dismisses the progress dialog, with state loss allowed.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

import app.cloud.drive.upload.DriveUploadTask;
import app.ui.dialog.AdProgressDialog;

public class CloudUploadCancelListener implements View.OnClickListener
{
    public final DriveUploadTask task;
    public final CloudProjectActivity activity;
    public final AdProgressDialog dialog;

    public CloudUploadCancelListener(CloudProjectActivity activity, DriveUploadTask task, AdProgressDialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The task is cancelled before the dialog closes, so the upload is asked to stop even if
        // the dismiss step fails.
        this.task.cancel(true);
        this.dialog.dismissAllowingStateLoss();
    }
}
