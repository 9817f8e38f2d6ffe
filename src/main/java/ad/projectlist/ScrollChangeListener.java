/*
 * Moves the custom bar to follow list scrolling, shows it, and keeps the fade-out timer alive. A
 * countdown thread is started only when none is running.
 */
package ad.projectlist;

import android.view.View;

public class ScrollChangeListener implements View.OnScrollChangeListener {

    public final ProjectListPanel panel;

    public ScrollChangeListener(ProjectListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // During a drag the bar already sets the scroll, so the bar is not repositioned here.
        if (!ProjectListPanel.getDragging(panel)) {
            // custom bar position, proportional to the scroll offset
            float transCustomBar = (float) scrollX
                    * (ProjectListPanel.getScrollView(panel).getWidth() - ProjectListPanel.getCustomBar(panel).getWidth())
                    / (ProjectListPanel.getListContainer(panel).getWidth() - ProjectListPanel.getScrollView(panel).getWidth());
            // Example: scrollX 1000, scroll view 1000, bar 200, container 3000 gives 1000*800/2000
            // = 400.
            ProjectListPanel.updateCustomBarX(panel, transCustomBar);
        }

        ProjectListPanel.getCustomBar(panel).setVisibility(View.VISIBLE);
        // Each scroll resets the countdown, so a running timer simply waits longer.
        ProjectListPanel.setCountdownMs(panel, 1500);
        // A new thread is created only if none exists or the old one has finished. Otherwise the
        // running one picks up the reset countdown.
        if (ProjectListPanel.getLoadingThread(panel) == null
                || ProjectListPanel.getLoadingThread(panel).getState() == Thread.State.TERMINATED) {
            ProjectListPanel.setLoadingThread(panel, new Thread(new FadeOutRunnable3(this)));
            ProjectListPanel.getLoadingThread(panel).start();
        }
    }
}
