/*
 * Handles a click in the app update dialog on the project screen. It dismisses the active dialog
 * first, then starts an immediate Play Core update flow for the update info captured at
 * construction. The activity comes from the owning ProjectUpdateSuccessListener.
 */
package app.project.ui;

import android.content.IntentSender;
import android.util.Log;
import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateDialogListener implements View.OnClickListener
{
    public final ProjectUpdateSuccessListener owner;
    public final AppUpdateInfo updateInfo;

    public AppUpdateDialogListener(ProjectUpdateSuccessListener owner, AppUpdateInfo updateInfo)
    {
        this.owner = owner;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(View v)
    {
        ProjectActivity.getActiveDialog(owner.activity).dismiss();
        try {
            Log.d("onSuccess", "start in Resume");
            // The flow's result returns to that activity with request code 9527; a failed intent
            // send is only printed.
            ProjectActivity.getAppUpdateManager(owner.activity).startUpdateFlowForResult(
            updateInfo,
            AppUpdateType.IMMEDIATE,
            owner.activity,
            9527);
        }
        catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
}
