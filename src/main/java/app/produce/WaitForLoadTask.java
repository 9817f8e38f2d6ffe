package app.produce;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import app.iap.ViewAnimations;

import com.torletro.powerdirector.produce.ProduceActivity;

/**
 * Loads the project, then waits until the load callback sets the loaded flag. Views are updated
 * afterwards only if the activity is still alive.
 */
public class WaitForLoadTask extends AsyncTask<Void, Void, Void> {
    public final ProduceActivity activity;

    public WaitForLoadTask(ProduceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        ProduceActivity.loadProject(activity);
        SystemClock.sleep(150);
        // block until the project load callback sets the flag and notifies
        synchronized (ProduceActivity.getLoadLock(activity)) {
            while (!ProduceActivity.getLoadedFlag(activity).get()) {
                try {
                    ProduceActivity.getLoadLock(activity).wait();
                } catch (final InterruptedException e) {
                    Log.e(ProduceActivity.getTag(), e.toString());
                    Thread.currentThread().interrupt();
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Skipped when the activity is finishing, as it is after a failed load.
        if (!activity.isFinishing()) {
            ProduceActivity.onProjectReady(activity);
            ProduceActivity.updateViews(activity);
            if (ProduceActivity.getContentView(activity) != null) {
                ViewAnimations.fadeIn(ProduceActivity.getContentView(activity));
            }
        }
    }
}
