/*
 * Runnable that completes the refresh task's callback by calling notifyCompleteWithNull.
 */
package app.library.ui;

public class ScanCompleteTask implements Runnable {
    public final RefreshTask task;

    public ScanCompleteTask(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.callback.notifyCompleteWithNull();
    }
}
