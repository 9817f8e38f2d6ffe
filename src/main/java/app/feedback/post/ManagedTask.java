package app.feedback.post;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A wrapper for AsyncTask which allows chaining several Tasks, to force the execution order.
 * TEMPLATES: TParam: The type of compute()'s input.
 * TProgress: The type of the onProgress()'s input.
 * TResult: The type of compute()'s result.
 */
public abstract class ManagedTask<TParam, TProgress, TResult> {
    public static String getTag() { return TAG; }

    public static final String TAG = "G";

    /**
     * Shared by every task unless executeOn is given another executor; at most 20 tasks run at
     * once.
     */
    public static Executor THREAD_POOL = Executors.newFixedThreadPool(20);

    public AsyncTask<Object, Object, Object> asyncTask;
    public ManagedTask<TResult, ?, ?> next = null;
    public Executor executor = THREAD_POOL;
    public Integer errorCode = null;

    /**
     * Determine if the task was cancelled
     */
    public final boolean isCancelled() {
        return asyncTask.isCancelled();
    }

    public Boolean finished = false;
    public TResult result = null;

    /**
     * Sets the error code and stops the task.
     */
    public final void fail(final int errorType) {
        setErrorCode(errorType);
    }

    /**
     * Sets the error code and stops the task execution.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // Cancelling the AsyncTask makes WorkerTask.onCancelled pass this code on to the next
        // task.
        cancelTask(true);
    }

    /**
     * Get the last set error code, null if never been set
     */
    public static Integer getErrorCode(ManagedTask task) {
        return task.errorCode;
    }

    /**
     * Start the task when given parameters
     */
    public final ManagedTask<TParam, TProgress, TResult> execute(final TParam val) {
        executeOn(executor, val);
        return this;
    }

    public final ManagedTask<TParam, TProgress, TResult> executeOn(Executor executor, TParam val) {
        this.executor = executor;
        // A task cancelled before it starts is never run. An AsyncTask runs only once and throws
        // if it is executed again.
        if (!asyncTask.isCancelled()) {
            asyncTask.executeOnExecutor(executor, val);
        }
        return this;
    }

    public final boolean cancelTask(boolean terminateThread) {
        return asyncTask.cancel(terminateThread);
    }

    /**
     * Only unlinks the chain; the AsyncTasks of later tasks are not cancelled.
     */
    public void cancelAll() {
        if (next != null)
            next.cancelAll();
        detachNext();
    }

    public void detachNext() {
        next = null;
    }

    /**
     * Chain another ManagedTask and excution order will be maintained.
     */
    public final synchronized <TProgress2, TResult2> ManagedTask<TResult, TProgress2, TResult2> chainNext(ManagedTask<TResult, TProgress2, TResult2> other) {
        // Chaining after completion starts the next task at once with the stored result; before
        // completion, setResult starts it. Both methods share one lock, so the next task starts
        // only once.
        next = other;
        if (finished)
            next.executeOn(executor, result);
        return other;
    }

    /**
     * Chain a callback function to tell result
     */
    public final synchronized void chainCallback(CallbackTask<TResult> other) {
        next = other;
        if (finished)
            next.executeOn(executor, result);
    }

    /**
     * Called from onPostExecute on the main thread. finished is set only after the next task is
     * started.
     */
    public synchronized void setResult(TResult result) {
        this.result = result;
        if (next != null) {
            next.executeOn(executor, result);
        }
        finished = true;
    }

    /**
     * Does the work of the task in the background.
     */
    public abstract TResult compute(TParam param);

    /**
     * Called when use publishProgress(), for example: to update progress.
     */
    public void onProgress(TProgress val) {
    }

    protected interface TaskListener {
    }

    /**
     * Chain end that passes its input through unchanged. Its setResult only calls onResult, never
     * sets finished and never starts a next task.
     */
    public static abstract class CallbackTask<TResult2> extends ManagedTask<TResult2, Void, TResult2> {
        @Override
        public TResult2 compute(TResult2 value) {
            return value;

        }

        @Override
        public synchronized void setResult(TResult2 value) {
            onResult(value);
        }

        public abstract void onResult(TResult2 t);
    }

    public TaskListener listener = null;

    public ManagedTask() {
        // Each ManagedTask owns exactly one WorkerTask, so it can execute only once.
        asyncTask = new WorkerTask(this);
    }
}
