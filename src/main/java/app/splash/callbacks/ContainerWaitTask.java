/*
 * Blocks a background thread until the tag container reports it has loaded or timeoutMillis
 * passes, then clears the registered callback and lets the base class notify its listener.
 */
package app.splash.callbacks;

import app.tagmanager.TagContainerManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerWaitTask extends ListenerAsyncTask implements ResultCallback<ContainerHolder> {
    public final long timeoutMillis;

    public ContainerWaitTask(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Registering and checking while holding this object's monitor means onResult, when called
        // from another thread, can only notify once wait has released the lock. A timeout of 0
        // waits with no limit.
        synchronized (this) {
            TagContainerManager.whenLoaded(this);
            if (!TagContainerManager.isLoadFinished()) {
                try {
                    wait(timeoutMillis);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the flag is restored and the callback is
                    // still cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }
        TagContainerManager.clearCallback();
        return null;
    }

    @Override
    public void onResult(ContainerHolder containerHolder) {
        synchronized (this) {
            notify();
        }
    }
}
