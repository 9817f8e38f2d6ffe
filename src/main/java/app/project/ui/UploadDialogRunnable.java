/*
 * Starts the upload for the clicked clip unless a fragment tagged upload_dialog already exists, so
 * a repeated run does not open a second upload dialog.
 */
package app.project.ui;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class UploadDialogRunnable implements Runnable {
    public final CloudUploadClickListener clickListener;

    public UploadDialogRunnable(CloudUploadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (this.clickListener.activity.findFragment("upload_dialog") == null) {
            CloudProjectActivity.uploadProject(this.clickListener.activity, this.clickListener.clipInfo);
        }
    }
}
