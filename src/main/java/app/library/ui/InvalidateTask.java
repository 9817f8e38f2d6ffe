package app.library.ui;

/**
 * Task that flags the adapter and invalidates its data set
 */
public class InvalidateTask implements Runnable {
    public final TransitionAdapter owner;

    public InvalidateTask(final TransitionAdapter parent) {
        owner = parent;
    }

    @Override
    public void run() {
        // The pending flag is set before invalidation, so code run by the invalidation sees it.
        owner.pendingRefresh = true;
        owner.notifyDataSetInvalidated();
    }
}
