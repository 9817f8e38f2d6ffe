/*
 * Runnable that records the given path as rewarded by calling
 * RewardedVideoRegistry.setRewardedState(path, true).
 */
package app.library.ui;

import ad.facebook.RewardedVideoRegistry;

public class OpenPathTask implements Runnable {
    public final LibraryAdapter3 library;
    public final String path;

    public OpenPathTask(LibraryAdapter3 library, String path) {
        this.library = library;
        this.path = path;
    }

    @Override
    public void run() {
        RewardedVideoRegistry.setRewardedState(path, true);
    }
}
