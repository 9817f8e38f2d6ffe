/*
 * Posted by ProgressTask.publishProgress; when the handler runs it, passes the stored progress
 * value to the owner's onProgress.
 */
package app.diagnostics;

public class ProgressRunnable implements Runnable {
    public final ProgressTask owner;
    public final Object progress;

    public ProgressRunnable(ProgressTask owner, Object progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.onProgress(this.progress);
    }
}
