/*
 * Runs once the fetch Task finishes and writes one log line: at info level on success, with the
 * version RemoteConfigHelper reports, or at warning level on failure, with the task's exception.
 */
package app.config;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ends RemoteConfigHelper.init's fetch: logs whether the fetch succeeded and how long it took since t0.
 */
public class FetchCompleteListener implements OnCompleteListener<Void> {
    public final FirebaseRemoteConfig config;
    /**
     * Start time in epoch milliseconds; it must come from System.currentTimeMillis, because
     * onComplete subtracts a reading of that clock.
     */
    public final long t0;

    public FetchCompleteListener(FirebaseRemoteConfig config, long t0) {
        this.config = config;
        this.t0 = t0;
    }

    @Override
    public void onComplete(Task<Void> task) {
        long elapsed = System.currentTimeMillis() - t0;
        if (task.isSuccessful()) {
            Log.i(RemoteConfigHelper.TAG, "Fetch succeeded in " + elapsed + " ms, version " + RemoteConfigHelper.getVersion());
        } else {
            Log.w(RemoteConfigHelper.TAG, "Fetch failed in " + elapsed + " ms: " + task.getException());
        }
    }
}
