/*
 * Starts a fresh cloud project fetch for the screen. Before that it either schedules a refresh 500
 * ms later or shows the waiting indicator right away, and it marks the cloud list not loaded.
 */
package app.project.ui;

import com.torletro.powerdirector.project.CloudProjectActivity;

import app.cloud.drive.upload.DriveManager;

public class CloudProjectRefreshTask implements Runnable {

    public final CloudProjectActivity activity;

    public final boolean delayed;

    public CloudProjectRefreshTask(CloudProjectActivity cloudProjectActivity, boolean delayed) {
        this.activity = cloudProjectActivity;
        this.delayed = delayed;
    }

    @Override
    public void run() {
        if (this.delayed) {
            CloudProjectActivity.scheduleRefreshFor(this.activity, 500L);
        } else {
            CloudProjectActivity.updateProjectWaiting(this.activity, true);
        }
        CloudProjectActivity.setCloudListLoaded(this.activity, false);
        // Clears the listener of the previous fetch before the new fetch replaces it, so results
        // of the old fetch are not delivered through that listener.
        if (CloudProjectActivity.getDownloadTask(this.activity) != null) {
            CloudProjectActivity.getDownloadTask(this.activity).setListener(null);
        }
        CloudProjectActivity.setDownloadTask(this.activity, DriveManager.getInstance().startFetch(new CloudProjectLoadCallback(this)));
    }
}
