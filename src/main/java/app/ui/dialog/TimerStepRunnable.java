/*
 * Main-thread step of the preset dialog's timer: it advances the page position, wraps it against
 * the page count and smooth-scrolls the pager to that page.
 */
package app.ui.dialog;

public class TimerStepRunnable implements Runnable {


    public final ScheduledTimerTask task;

    public TimerStepRunnable(ScheduledTimerTask task) {
        this.task = task;

    }

    @Override
    public void run() {
        // Any exception is ignored and that step is skipped, leaving later timer steps to retry.
        try {
            PresetDialog.getAndIncrementPosition(task.host);
            PresetDialog.wrapPosition(task.host, PresetDialog.getPages(task.host).size());
            PresetDialog.getScroller(task.host).setSmoothScroll(true);
            PresetDialog.getPager(task.host).setCurrentItem(PresetDialog.getPosition(task.host), true);
        } catch (Exception e) {
        }
    }
}
