package app.editor;

/**
 * A Runnable that advances the store page banner carousel by a single slide,
 * wrapping around after the last one, and smoothly scrolls to the new slide.
 * Any failure is ignored.
 */
public class StorePageRefreshRunnable implements Runnable {
    public final StorePageRefreshTask2 task;

    public StorePageRefreshRunnable(StorePageRefreshTask2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // An empty slide list makes the modulo throw. That failure, and any other, just skips this
        // tick.
        try {
            this.task.activity.currentSlideIndex++;
            // Wraps around: with 3 slides, index 2 becomes 3 and then 0.
            this.task.activity.currentSlideIndex %= this.task.activity.slideViews.size();
            this.task.activity.slowScroller.setEnabled(true);
            this.task.activity.pager.setCurrentItem(this.task.activity.currentSlideIndex, true);
        } catch (Exception ignored) {
        }
    }
}
