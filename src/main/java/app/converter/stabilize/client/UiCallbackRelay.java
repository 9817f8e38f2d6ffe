package app.converter.stabilize.client;

import android.app.Activity;
import android.util.Log;

import app.diagnostics.ProgressTask;
import app.converter.stabilize.VideoConverterListener;

/** Relay implementation of callback interface to publish progress on activity. */
public class UiCallbackRelay extends VideoConverterListener.Stub {
    public final ProgressTask callback;
    public final ConverterClient owner;

    /**
     * Obtains a callback relay instance.
     * @param owner The client holding the activity reference.
     * @param callback The progress task to publish progress and results.
     */
    public UiCallbackRelay(ConverterClient owner, ProgressTask callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /** Runs the specified runnable in activity associated with the client. */
    public final void runOnUi(Runnable runnable) {
        /* Run on the activity held by the client. */
        Activity activity = (Activity) ConverterClient.getActivity(owner).get();
        // Listener calls may arrive off the UI thread, so every event is posted to it. Once the
        // activity has been collected, the event is only logged and the progress task never
        // receives it.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            Log.w(ConverterClient.getTag(), "Activity reference is unavailable");
        }
    }

    @Override
    public void onComplete(String successText) {
        /* Report task completion with success message. */
        runOnUi(new ResultNotifier(this, successText));
    }

    @Override
    public void onError(int errCode) {
        /* Report task completion with error message. */
        runOnUi(new ErrorNotifier(this, errCode));
    }

    @Override
    public void onProgress(int percentage) {
        /* Report current progress of conversion. */
        runOnUi(new ProgressNotifier(this, percentage));
    }
}
