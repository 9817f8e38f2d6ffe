package app.library.ui;

/**
 * Completes the callback waiting for the unlock
 */
public class ExecuteRunnable implements Runnable {
    public final UnlockCheckRunnable task;

    public ExecuteRunnable(UnlockCheckRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // task.task is the AsyncCallback held by UnlockCheckRunnable; it completes with a null
        // result.
        task.task.notifyCompleteWithNull();
    }
}
