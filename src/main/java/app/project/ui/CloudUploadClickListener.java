/*
 * Starts an upload of one clip's project when its row is clicked, by passing an
 * UploadDialogRunnable to the activity.
 */
package app.project.ui;

import android.view.View;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudUploadClickListener implements View.OnClickListener {
    public final CloudProjectActivity activity;
    public final ClipInfo clipInfo;

    public CloudUploadClickListener(CloudProjectActivity activity, ClipInfo clipInfo) {
        this.activity = activity;
        this.clipInfo = clipInfo;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when it follows too quickly after another click, or while a delayed
        // task is still pending.
        if (!TextFitUtil.isRapidClick() && CloudProjectActivity.getDelayedTask(this.activity).task == null) {
            CloudProjectActivity.runInBackgroundFor(this.activity, new UploadDialogRunnable(this));
        }
    }
}
