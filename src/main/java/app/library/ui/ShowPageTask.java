/*
 * Runnable that sets the given page's state to true in the rewarded video registry.
 */
package app.library.ui;

import ad.facebook.RewardedVideoRegistry;

public class ShowPageTask implements Runnable {
    public final AbsEffectLibrary owner;
    public final String page;

    public ShowPageTask(AbsEffectLibrary owner, String page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        RewardedVideoRegistry.setRewardedState(page, true);
    }
}
