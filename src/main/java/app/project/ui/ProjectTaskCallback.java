/*
 * Handles the result of a project task that carries no value. Completion calls
 * ProjectActivity.runRefreshOnPermissionGranted, and an error calls runShowPanelAd instead.
 */
package app.project.ui;

import app.diagnostics.AsyncCallback;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectTaskCallback extends AsyncCallback<Void, Void> {

    public final ProjectActivity activity;

    public ProjectTaskCallback(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Void result) {
        ProjectActivity.runRefreshOnPermissionGranted(activity);
    }

    @Override
    public void onError(Void result) {
        ProjectActivity.runShowPanelAd(activity);
    }
}
