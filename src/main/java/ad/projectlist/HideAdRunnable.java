/*
 * Sets the panel's custom bar, reached through the FadeOutRunnable3 owner, to GONE, and does
 * nothing when that bar is null.
 */
package ad.projectlist;

import android.view.View;

public class HideAdRunnable implements Runnable {
    public final FadeOutRunnable3 runnable;

    public HideAdRunnable(FadeOutRunnable3 fadeOutRunnable3) {
        runnable = fadeOutRunnable3;
    }

    @Override
    public void run() {
        if (ProjectListPanel.getCustomBar(runnable.owner.panel) == null) {
            return;
        }
        ProjectListPanel.getCustomBar(runnable.owner.panel).setVisibility(View.GONE);
    }
}
