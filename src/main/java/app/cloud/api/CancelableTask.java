package app.cloud.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The flag is atomic so that a cancel issued on one thread is seen by the thread running the task.
 */
public abstract class CancelableTask implements Runnable {
    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /** Resets the cancel flag. */
    public void reset() {
        // Clears the flag so the same task can run again.
        cancelled.set(false);
    }

    /** To cancel task if necessary. */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
}
