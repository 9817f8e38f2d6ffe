/*
 * Runs one ApiTask on an AsyncTask background thread and reports the outcome to a TaskCallback
 * back on the main thread. doInBackground returns any exception as its result instead of throwing
 * it. onPostExecute then turns a null result into onResult and a non-null one into error, and
 * cancellation goes to onCancel.
 */
package app.network;

import android.os.AsyncTask;

import app.diagnostics.FileLogger;
import app.net.fonts.ApiTask;
import app.util.ResultCallback2;

public class NetworkTask extends AsyncTask<Void, Void, Exception> {

    public static final String TAG = "c";
    public interface TaskCallback extends
        ResultCallback2<Void, Exception, Void>{
    }

    public final ApiTask request;
    public final TaskCallback callback;

    public NetworkTask(ApiTask request, TaskCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Exception doInBackground(Void... params) {
        try {
            FileLogger.info(TAG,"run mTask: " + request);
            request.run();
            FileLogger.info(TAG,"run done: " + request);
            return null;
        } catch (Exception e) {
            FileLogger.error(TAG,"Exception: " + e);
            // Returned rather than thrown so that it reaches onPostExecute and the callback's
            // error on the main thread.
            return e;
        }
    }

    @Override
    public void onCancelled() {
        callback.onCancel(null);
    }

    @Override
    public void onPostExecute(Exception e) {
        if (e == null) {
            FileLogger.info(TAG,"mCallback.complete");
            callback.onResult(null);
        } else {
            FileLogger.error(TAG,"mCallback.error");
            callback.error(e);
        }
    }
}
