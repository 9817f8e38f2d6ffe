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
            this.task.activity.currentPage++;
            // Wraps around: with 3 slides, index 2 becomes 3 and then 0.
            this.task.activity.currentPage %= this.task.activity.slides.size();
            this.task.activity.scroller.setInstantScroll(true);
            this.task.activity.viewPager.setCurrentItem(this.task.activity.currentPage, true);
        } catch (Exception ignored) {
        }
    }
}
