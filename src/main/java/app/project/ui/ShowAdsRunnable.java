/*
 * Switches the home screen to its help panel. The help presenter is cleared and shown, the ad
 * panel is hidden, a panel ad is placed in the help presenter, and then the cart and notification
 * icons are refreshed.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

/** Shows the empty-projects panel in place of the list, with its ad, cart and notice icons. */
public class ShowAdsRunnable implements Runnable {
    public final ProjectActivity activity;

    public ShowAdsRunnable(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProjectActivity.getHelpPanelPresenter(this.activity).clearViews();
        ProjectActivity.getHelpPanelPresenter(this.activity).setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, so the ad panel keeps its space in the layout.
        ProjectActivity.getAdPanelPresenter(this.activity).setVisibility(View.INVISIBLE);
        ProjectActivity.showPanelAdForPresenter(this.activity, ProjectActivity.getHelpPanelPresenter(this.activity));
        ProjectActivity.runUpdateShoppingCartVisibility(this.activity);
        ProjectActivity.runUpdateNotificationIcon(this.activity);
    }
}
