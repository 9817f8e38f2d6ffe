/*
 * Runnable that calls notifyDataSetChanged on the adapter held by a SyncCallback.
 */
package app.library.ui;

public class NotifyChangeTask implements Runnable {
    public final SyncCallback task;

    public NotifyChangeTask(SyncCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.sync.notifyDataSetChanged();
    }
}
