package app.project.ui;

import android.app.Activity;
import android.content.Intent;

public class CloudProjectResultRunnable implements Runnable {
    public final CloudProjectOpenClickListener openListener;

    public CloudProjectResultRunnable(CloudProjectOpenClickListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void run() {
        // Returns the chosen project to the caller as RESULT_OK, with the info added to this
        // activity's own intent.
        Intent replyIntent = this.openListener.activity.getIntent();
        replyIntent.putExtra("com.torletro.powerdirector.CLOUD_PROJECT_INFO", this.openListener.projectInfo);
        this.openListener.activity.setResult(Activity.RESULT_OK, replyIntent);
        this.openListener.activity.finish();
    }
}
