/*
 * Button listener for the out-of-device-space upload error dialog. A click only closes that
 * dialog, and dismissAllowingStateLoss lets the close succeed even after the activity has saved
 * its state.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class CloudDeviceSpaceDismissListener implements View.OnClickListener
{
    public final CloudUploadProgressCallback holder;
    public final ConfirmDialog dialog;
    
    public CloudDeviceSpaceDismissListener(CloudUploadProgressCallback holder, ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
    }
}
