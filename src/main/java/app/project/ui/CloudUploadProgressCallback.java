/*
 * Connects a Drive upload task to its progress dialog. Progress updates move the bar. Completion
 * sets the completion title, forces the bar to 100 and shows the complete state. A failure maps
 * the error type to an error dialog or a toast. Every failure path ends by dismissing the progress
 * dialog, after any error dialog has been shown on the activity's fragment manager.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

import app.cloud.drive.upload.DriveUploadTask;
import app.ui.dialog.AdProgressDialog;
import app.ui.dialog.ConfirmDialog;

public class CloudUploadProgressCallback implements DriveUploadTask.UploadListener
{
    public final CloudProjectActivity activity;
    public final AdProgressDialog progressDialog;
    
    public CloudUploadProgressCallback(CloudProjectActivity activity, AdProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onProgress(int progress) {
        this.progressDialog.setProgress(progress);
    }

    @Override
    public void onFinished() {
        this.progressDialog.setTitle(App.getStringRes(R.string.progress_complete));
        // Set to 100 explicitly, so the bar reads full whatever the last onProgress value was.
        this.progressDialog.setProgress(100);
        this.progressDialog.showCompleteState(false);
    }

    @Override
    public void onFailed(Exception e, DriveUploadTask.UploadError errorType) {
        // A null error type skips all dialogs, toasts and logging, and only the final dismiss
        // runs.
        if (errorType != null) {
            ConfirmDialog errorDialog;
            switch (errorType) {
                case LOCAL_OUT_OF_SPACE:
                    errorDialog = new ConfirmDialog();
                    errorDialog.setTitle(App.getStringRes(R.string.out_of_space_title));
                    errorDialog.setContent(App.getStringRes(R.string.out_of_device_space_msg_upload_to_google_drive_failed));
                    // Only the first of the four button arguments is non-null, and its click just
                    // closes this error dialog.
                    errorDialog.setButtons(new CloudDeviceSpaceDismissListener(this, errorDialog), null, null, null);
                    errorDialog.show(this.activity.getFragmentManager(), "OUT_OF_DEVICE_SPACE_UPLOAD_PROJECT_TO_GOOGLE_DRIVE");
                    break;

                case DRIVE_OUT_OF_SPACE:
                    errorDialog = new ConfirmDialog();
                    errorDialog.setTitle(App.getStringRes(R.string.out_of_space_title));
                    errorDialog.setContent(App.getStringRes(R.string.out_of_cloud_space_msg_upload_to_google_drive_failed));
                    errorDialog.setButtons(new CloudDriveSpaceDismissListener(this, errorDialog), null, null, null);
                    errorDialog.show(this.activity.getFragmentManager(), "OUT_OF_DRIVE_SPACE_UPLOAD_PROJECT_TO_GOOGLE_DRIVE");
                    break;

                default:
                    // The toast appears only while the progress dialog is still visible, so a
                    // failure that arrives after that dialog is gone shows nothing.
                    if (this.progressDialog.isVisible()) {
                        App.showLongToast(R.string.google_drive_upload_failed);
                    }
                    break;
            }
            // The exception may be null. The error type is logged either way.
            if (e != null) {
                Log.e(CloudProjectActivity.getLogTag(), "Upload failed: " + e.toString());
            }
            Log.e(CloudProjectActivity.getLogTag(), "ErrorType: " + errorType);
        }
        // This runs for null and non-null error types alike.
        this.progressDialog.dismissAllowingStateLoss();
    }
}
