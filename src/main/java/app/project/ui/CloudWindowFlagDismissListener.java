/*
 * When the upload progress dialog is dismissed, this clears FLAG_KEEP_SCREEN_ON from the activity
 * window. The screen can then turn off again on its normal timeout.
 */
package app.project.ui;

import android.view.WindowManager;

import com.torletro.powerdirector.project.CloudProjectActivity;

import app.ui.dialog.AdProgressDialog;

public class CloudWindowFlagDismissListener implements AdProgressDialog.DismissListener
{
    public final CloudProjectActivity activity;

    public CloudWindowFlagDismissListener(CloudProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
