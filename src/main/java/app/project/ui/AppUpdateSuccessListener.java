/*
 * Checks the update info that Play Core delivers for the project screen. When an update is
 * available and the immediate type is allowed, it starts the immediate update flow against that
 * activity; otherwise it only logs that no update was started.
 */
package app.project.ui;

import android.content.IntentSender;
import android.util.Log;

import com.torletro.powerdirector.project.ProjectActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

public class AppUpdateSuccessListener implements OnSuccessListener<AppUpdateInfo>
{
    public final ProjectActivity activity;

    public AppUpdateSuccessListener(ProjectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo)
    {
        // Logs availability, install status, available version code and whether immediate updates
        // are allowed, comma-separated in that order.
        Log.d("onSuccess in onCreate", "" + appUpdateInfo.updateAvailability() + ", " + appUpdateInfo.installStatus() + ", " + appUpdateInfo.availableVersionCode() + ", " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
        // Checks that the platform will allow the specified type of update.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            // This example applies an immediate update. To apply a flexible update
            // instead, pass in AppUpdateType.FLEXIBLE
            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // Both conditions must hold, so an update that permits only flexible installs is
            // skipped rather than started another way; results return with request code 9527.
            try {
                Log.d("startUpdate", "start in create");
                ProjectActivity.getAppUpdateManager(activity).startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                activity,
                9527);
            }
            catch (IntentSender.SendIntentException e) {
                // A send failure is logged and swallowed, so the app keeps running without
                // updating.
                Log.e("Exception", "IntentSender.SendIntentException: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.d("startUpdate", "non called start update");
        }
    }
}
