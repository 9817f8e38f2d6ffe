/*
 * Receives the results of a cloud project fetch started by a refresh task and updates that task's
 * activity. Project groups arrive through onGroup, which adds each visible project to the screen.
 * onProjects marks the cloud list loaded and the local list filled, then hides the waiting
 * indicator. onError reports the failure by its kind and also ends the waiting state, but leaves
 * the cloud list marked not loaded.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import app.cloud.drive.upload.DriveProjectFetcher;

import java.util.List;

public class CloudProjectLoadCallback implements DriveProjectFetcher.ProjectCallback
{
    /**
     * The activity is reached through this task, so every callback updates the screen that started
     * the fetch.
     */
    public final CloudProjectRefreshTask refreshTask;

    public CloudProjectLoadCallback(CloudProjectRefreshTask refreshTask)
    {
        this.refreshTask = refreshTask;
    }

    @Override
    public void onStart()
    {
    }

    // Adds every project that is not hidden to the activity.
    @Override
    public void onGroup(List<ProjectInfo> p_info)
    {
        for (ProjectInfo id : p_info)
        {
            if (!id.isHidden())
            {
                CloudProjectActivity.addCloudProjectItem(refreshTask.activity, id);
            }
        }
    }

    @Override
    public void onProjects(List<ProjectInfo> p_list)
    {
        CloudProjectActivity.setCloudListLoaded(refreshTask.activity, true);
        CloudProjectActivity.setLocalListFilled(refreshTask.activity, true);
        CloudProjectActivity.updateProjectWaiting(refreshTask.activity, false);
    }

    // Error detected during load.
    @Override
    public void onError(Exception p_error)
    {
        Log.v(CloudProjectActivity.getLogTag(), "Get cloud project list failed, error:" + (p_error == null ? "" : p_error.getMessage()));

        if (p_error instanceof GooglePlayServicesAvailabilityIOException)
        {
            App.showLongToastFormatted(R.string.IAP_billing_unavailable, App.getStringRes(R.string.app_name));
        }
        else if (p_error instanceof UserRecoverableAuthIOException)
        {
            // Launches the recovery screen carried by the exception; its result comes back to the
            // activity under request code 1001.
            refreshTask.activity.startActivityForResult(((UserRecoverableAuthIOException) p_error).getIntent(), 1001);
        }
        else if (!refreshTask.activity.isFinishingOrDestroyed() && !CloudProjectActivity.getDownloadTask(refreshTask.activity).isCancelled())
        {
            // This generic failure toast appears only while the activity is alive and the fetch
            // was not cancelled, so closing the screen or cancelling stays silent.
            App.showLongToast(refreshTask.activity.getResources().getString(R.string.google_drive_query_projects_fail));
        }

        // These two calls run for every error kind, so the waiting indicator is cleared after any
        // failed load.
        CloudProjectActivity.setLocalListFilled(refreshTask.activity, true);
        CloudProjectActivity.updateProjectWaiting(refreshTask.activity, false);
    }
}
