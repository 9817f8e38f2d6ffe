/*
 * Runnable that appends the given view to the activity's local project list when it runs. Because
 * it changes a view hierarchy, whatever runs it must be the UI thread.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudProjectAddViewTask implements Runnable
{
    public final CloudProjectActivity activity;
    public final View view;

    public CloudProjectAddViewTask(CloudProjectActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        CloudProjectActivity.getLocalProjectList(activity).addView(view);
    }
}
