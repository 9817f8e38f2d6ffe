/*
 * Runnable that, when run, turns on the waiting indicator of the cloud project screen it was built
 * with.
 */
package app.project.ui;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudProjectProgressTask implements Runnable {

    public final CloudProjectActivity activity;

    public CloudProjectProgressTask(CloudProjectActivity cloudProjectActivity) {
        this.activity = cloudProjectActivity;
    }

    @Override
    public void run() {
        CloudProjectActivity.updateProjectWaiting(this.activity, true);
    }
}
