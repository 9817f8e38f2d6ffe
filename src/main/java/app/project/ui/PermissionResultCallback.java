/*
 * Handles the result of a storage permission request on the project screen. Errors are only
 * logged. Completion refreshes the panels, animates the ad and help panels for users with pro
 * features, and updates the shopping cart visibility.
 */
package app.project.ui;

import android.util.Log;

import app.diagnostics.AsyncCallback;
import app.iap.ProUtil;
import ad.projectlist.EmptyProjectAdPanel;
import ad.projectlist.ProjectListPanel;
import com.torletro.powerdirector.project.ProjectActivity;

public class PermissionResultCallback extends AsyncCallback {

    public final StoragePermissionCallback postRunnable;

    public PermissionResultCallback(StoragePermissionCallback postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void onError(Object o) {
        Log.d("ProjectActivity", "PermissionRequestResult onError:" + o);
    }

    @Override
    public void onComplete(Object o) {
        ProjectActivity.runRefreshPanels(postRunnable.activity);
        // Only users who can use pro features get the panel animations. The null checks skip any
        // panel that does not exist, and the casts expect the presenters to be a ProjectListPanel
        // and an EmptyProjectAdPanel.
        if (ProUtil.canUseProFeatures()) {
            if (ProjectActivity.getAdPanelPresenter(postRunnable.activity) != null) {
                ((ProjectListPanel) ProjectActivity.getAdPanelPresenter(postRunnable.activity)).animateAdContainer();
            }
            if (ProjectActivity.getHelpPanelPresenter(postRunnable.activity) != null) {
                ((EmptyProjectAdPanel) ProjectActivity.getHelpPanelPresenter(postRunnable.activity)).animateHide();
            }
        }
        ProjectActivity.runUpdateShoppingCartVisibility(postRunnable.activity);
    }
}
