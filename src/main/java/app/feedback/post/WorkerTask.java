/*
 * Runs one ManagedTask's compute on a background thread and hands the outcome back to it.
 * Exceptions and out-of-memory errors become failure codes that cancel the task. On cancellation,
 * a set code is passed to the next chained task; otherwise the rest of the chain is cancelled.
 */
package app.feedback.post;

import android.os.AsyncTask;
import android.util.Log;

import app.diagnostics.MemoryMonitor;

public class WorkerTask extends AsyncTask<Object, Object, Object> {
    @Override
    public void onProgressUpdate(Object... values) {
        // Only the first published value reaches onProgress.
        owner.onProgress(values[0]);
    }

    @Override
    public Object doInBackground(Object... params) {
        owner.listener = new TaskCallback(this);
        try {
            return owner.compute(params[0]);
        } catch (Exception e) {
            Log.e(ManagedTask.getTag(), e.toString());
            owner.fail(-0x7FFFFFFF);
        } catch (OutOfMemoryError e) {
            MemoryMonitor.onOutOfMemory();
            Log.e(ManagedTask.getTag(), e.toString());
            owner.fail(-0x7FFFFFFA);
        }
        return null;
    }

    @Override
    public void onCancelled() {
        if (owner.next == null)
            owner.cancelAll();
        else {
            // A set error code marks a failure and moves down the chain through setErrorCode; a
            // plain cancel just cancels the remaining tasks.
            if (ManagedTask.getErrorCode(owner) != null) {
                owner.next.setErrorCode(ManagedTask.getErrorCode(owner));
            } else {
                owner.next.cancelAll();
            }
            owner.detachNext();
        }
    }

    @Override
    public void onPostExecute(Object teaResult) {
        // setResult stores the value and starts any chained next task with it.
        owner.setResult(teaResult);
    }

    public WorkerTask(ManagedTask owner) {
        this.owner = owner;
    }

    public final ManagedTask owner;
}
