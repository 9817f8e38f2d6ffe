/*
 * Inserts a project view into the cloud project list just before its current last child.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudProjectAddViewRunnable implements Runnable {
    public final CloudProjectActivity activity;
    public final View view;

    public CloudProjectAddViewRunnable(CloudProjectActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // The index is childCount minus one, so with 3 children the view lands at index 2, ahead
        // of the entry that was last.
        CloudProjectActivity.getCloudProjectList(this.activity).addView(this.view, CloudProjectActivity.getCloudProjectList(this.activity).getChildCount() - 1);
    }
}
