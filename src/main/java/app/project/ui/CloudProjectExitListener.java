/*
 * Click handler that leaves the cloud project screen. It dismisses the progress dialog, clears the
 * activity's cloud-list-loaded flag, performs a back press and then triggers the upload warning.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

import app.ui.dialog.AdProgressDialog;

public class CloudProjectExitListener implements View.OnClickListener
{
    public final AdProgressDialog dialog;
    public final CloudProjectActivity activity;
    
    public CloudProjectExitListener(CloudProjectActivity activity, AdProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is already gone when the back press begins leaving
        // the screen.
        this.dialog.dismissAllowingStateLoss();
        CloudProjectActivity.setCloudListLoaded(this.activity, false);
        activity.onBackPressed();
        CloudProjectActivity.triggerUploadWarning(this.activity);
    }
}
