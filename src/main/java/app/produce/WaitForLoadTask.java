/*
 * Waits off the UI thread until the project has loaded, then builds the profile and panel UI. The
 * background half reads intent extras and blocks on loadLock; onPostExecute runs on the UI thread
 * afterwards.
 */
package app.produce;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import app.iap.ViewAnimations;

import com.torletro.powerdirector.produce.ProduceActivity;

public class WaitForLoadTask extends AsyncTask<Void, Void, Void> {
    public final ProduceActivity activity;

    public WaitForLoadTask(ProduceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        activity.readIntentExtras();
        SystemClock.sleep(150);
        // block until the project load callback sets the flag and notifies
        synchronized (activity.loadLock) {
            // Looping on the flag guards against spurious wake-ups and skips waiting entirely when
            // loading already finished.
            while (!activity.isProjectLoaded.get()) {
                try {
                    activity.loadLock.wait();
                } catch (final InterruptedException e) {
                    Log.e(ProduceActivity.LOG_TAG, e.toString());
                    // Restores the thread's interrupt status and stops waiting instead of looping
                    // again.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Nothing is built if the activity is already finishing, as happens after a load error.
        if (!activity.isFinishing()) {
            activity.loadProfiles();
            activity.initPanels();
            if (activity.panelScrollView != null) {
                ViewAnimations.fadeIn(activity.panelScrollView);
            }
        }
    }
}
