/*
 * Records the key as rewarded in the rewarded-video registry, which the lock icon updater and
 * unlock checks then read.
 */
package app.library.ui;

import ad.facebook.RewardedVideoRegistry;

/**
 * Marks the key as rewarded
 */
public class SetFlagRunnable implements Runnable {
    public final LibraryAdapter4 host;
    public final String key;

    public SetFlagRunnable(LibraryAdapter4 host, String key) {
        this.host = host;
        this.key = key;
    }

    @Override
    public void run() {
        RewardedVideoRegistry.setRewardedState(key, true);
    }
}
