/*
 * Checks whether the key has been rewarded and, only then, posts an ExecuteRunnable through the
 * host's UI thread to complete the waiting callback with null. Otherwise nothing happens.
 */
package app.library.ui;

import ad.facebook.RewardedVideoRegistry;
import app.diagnostics.AsyncCallback;

/**
 * Completes the callback once the key is rewarded
 */
public class UnlockCheckRunnable implements Runnable {
    public final LibraryAdapter4 host;
    public final String key;
    public final AsyncCallback task;

    public UnlockCheckRunnable(LibraryAdapter4 host, String key, AsyncCallback task) {
        this.host = host;
        this.key = key;
        this.task = task;
    }

    @Override
    public void run() {
        if (RewardedVideoRegistry.isRewarded(key)) {
            LibraryAdapter4.postOnUiThread(host, new ExecuteRunnable(this));
        }
    }
}
