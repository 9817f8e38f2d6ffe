package app.library.ui;

import ad.facebook.RewardedVideoRegistry;
import app.diagnostics.AsyncCallback;

/**
 * After the rewarded ad closes, completes the listener on the main thread once the product is
 * rewarded.
 */
public class CheckUnlockRunnable implements Runnable {
    public final AbsEffectLibrary owner;
    public final String productId;
    public final AsyncCallback listener;

    public CheckUnlockRunnable(AbsEffectLibrary owner, String productId, AsyncCallback listener) {
        this.owner = owner;
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (RewardedVideoRegistry.isRewarded(productId)) {
            AbsEffectLibrary.postRunnable(owner, new RefreshTask3(this));
        }
    }
}
