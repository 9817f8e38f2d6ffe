/*
 * Completion handler for the store page opened from the project screen. Success runs the
 * activity's permission-granted refresh, and failure shows the panel ad; the activity is reached
 * through the click listener that created this handler.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

import app.diagnostics.AsyncCallback;

public class ProjectShoppingCartTask extends AsyncCallback<Void, Void> {
    public final ProjectShoppingCartClickListener parent;

    public ProjectShoppingCartTask(ProjectShoppingCartClickListener storeStatusPanel) {
        this.parent = storeStatusPanel;
    }

    @Override
    public void onComplete(Void result) {
        ProjectActivity.runRefreshOnPermissionGranted(this.parent.owner.activity);
    }

    @Override
    public void onError(Void param) {
        ProjectActivity.runShowPanelAd(this.parent.owner.activity);
    }
}
