package app.cloud.api;

import app.diagnostics.AsyncCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task which can be executed.
 */
public abstract class RetryableTask extends CancelableTask {
    /**
     * Byte counters for one transfer. lastChunk holds only the most recent chunk, while
     * transferredBytes is the running sum.
     */
    public static class TransferStats
    {
        long totalBytes = 0;
        long transferredBytes = 0;
        long lastChunk = 0;

        public void addProgress(long chunk)
        {
            this.lastChunk = chunk;
            this.transferredBytes += chunk;
        }

        public void setTotalBytes(long totalBytes)
        {
            this.totalBytes = totalBytes;
        }

        public long getLastChunk()
        {
            return lastChunk;
        }
    }

    /** Number of attempts made so far. */
    private AtomicInteger attemptCount = new AtomicInteger(0);

    /** This flag indicate this task can be retried if network failure occurs during execution. */
    protected boolean retryable = false;

    /**
     * Get the associated callback.
     *
     * @return the callback set by constructor
     */
    public AsyncCallback<String, Exception> getCallback() {
        return this.callback;
    }

    /** The callback for notifying result. */
    private final AsyncCallback<String, Exception> callback;

    /**
     * Constructor for RetryableTask
     *
     * @param callback the callback to listen for any event of this task
     */
    protected RetryableTask(AsyncCallback<String, Exception> callback) {
        this.callback = callback;
    }

    /** Prepare before every retry. */
    protected abstract void prepare();

    /** Execute the main work of the task. */
    public abstract void execute();

    /** Runs the task by executing it. */
    @Override
    public void run() {
        // run only calls execute, so subclasses must call prepare themselves before each retry.
        execute();
    }

    /**
     * determine whether task should retry
     *
     */
    public boolean shouldRetry()	{
        // Every call is counted, including ones that return false. With retryable set and no
        // cancel, the first four calls (counts 0 to 3) return true and the fifth returns false.
        int tryCount = this.attemptCount.getAndIncrement();
        if (this.isCancelled() || !this.retryable || tryCount > 3) {
            return false;
        }
        return true;
    }
}
