/*
 * Runnable that checks whether the path is rewarded. If it is, it posts a delayed ScanCompleteTask
 * through the library, which then completes the callback with null; otherwise nothing happens.
 */
package app.library.ui;

import ad.facebook.RewardedVideoRegistry;
import app.diagnostics.AsyncCallback;

public class RefreshTask implements Runnable {
    public final LibraryAdapter3 library;
    public final String path;
    public final AsyncCallback callback;

    public RefreshTask(LibraryAdapter3 library, String path, AsyncCallback callback) {
        this.library = library;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (RewardedVideoRegistry.isRewarded(path)) {
            LibraryAdapter3.postDelayedRunnableOf(library, new ScanCompleteTask(this));
        }
    }
}
