/*
 * Base for the splash tasks: once a subclass's doInBackground returns, onPostExecute on the UI
 * thread passes the task to the listener set through setListener, if one was set.
 */
package app.splash.callbacks;

import android.os.AsyncTask;

public abstract class ListenerAsyncTask extends AsyncTask<Void, Void, Void> {
    public interface TaskListener {
        void onTaskFinished(ListenerAsyncTask task);
    }

    public TaskListener listener = null;

    public final ListenerAsyncTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPostExecute(Void result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
