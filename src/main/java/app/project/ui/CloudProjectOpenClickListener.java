/*
 * Opens a cloud project on click by giving the activity a CloudProjectResultRunnable. That
 * runnable returns this listener's project info to the caller as RESULT_OK and finishes the
 * screen.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudProjectOpenClickListener implements View.OnClickListener {
    public final CloudProjectActivity activity;
    public final ProjectInfo projectInfo;

    public CloudProjectOpenClickListener(CloudProjectActivity activity, ProjectInfo projectInfo) {
        this.activity = activity;
        this.projectInfo = projectInfo;
    }

    @Override
    public void onClick(View v) {
        CloudProjectActivity.runInBackgroundFor(this.activity, new CloudProjectResultRunnable(this));
    }
}
