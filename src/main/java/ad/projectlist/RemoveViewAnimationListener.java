/*
 * Removes the ad container from the list container once its removal animation ends.
 */
package ad.projectlist;

import android.view.animation.Animation;

public class RemoveViewAnimationListener implements Animation.AnimationListener {

    public final ProjectListPanel panel;

    public RemoveViewAnimationListener(ProjectListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ProjectListPanel.getListContainer(panel).removeView(ProjectListPanel.getAdContainer(panel));
        // The panel's reference is cleared after removal, so later code sees null rather than a
        // detached view.
        ProjectListPanel.setAdContainer(panel, null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
