/*
 * Receives the Play Core app update info and, when an update started by the app is still in
 * progress, asks the user whether to continue it. The dialog is stored as the activity's active
 * dialog, which acts as a guard: another success callback while that dialog exists creates nothing
 * new. The continue button gets an AppUpdateDialogListener that carries the update info. The third
 * button slot closes the dialog.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import app.ui.dialog.ConfirmDialog;

public class ProjectUpdateSuccessListener implements OnSuccessListener<AppUpdateInfo>
{
    public final ProjectActivity activity;

    public ProjectUpdateSuccessListener(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        Log.d("onSuccess", "onSuccess in onResume");
        // Any other availability state leaves the UI untouched.
        if( appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            if( ProjectActivity.getActiveDialog(activity) == null) {
                ProjectActivity.setActiveDialog(activity, new ConfirmDialog());
                ProjectActivity.getActiveDialog(activity).setTitle(activity.getString(R.string.app_name));
                ProjectActivity.getActiveDialog(activity).setContent("Continue to update?");
                ProjectActivity.getActiveDialog(activity).setButtons(
                        new AppUpdateDialogListener(this, appUpdateInfo),
                        null,
                        new ProjectUpdateDismissListener(this),
                        null
                );
                // The dialog is not cancelable, so it closes only through its buttons.
                ProjectActivity.getActiveDialog(activity).setCancelable(false);

                // It is shown only if not already resumed, which avoids a second show of the same
                // fragment.
                if( !ProjectActivity.getActiveDialog(activity).isResumed()) {
                    ProjectActivity.getActiveDialog(activity).show(activity.getFragmentManager(), "AppUpdate");
                }
            }
        }
    }
}
