/*
 * Runs on the adapter's handler and reports closing; it reads the callback when it runs, so a
 * callback replaced in the meantime is the one told.
 */
package ad.facebook;

public class DismissRunnable implements Runnable {
    public final CachedAdListener owner;

    public DismissRunnable(CachedAdListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (FacebookInterstitialAdapter.getCallback(owner.adapter) != null)
            FacebookInterstitialAdapter.getCallback(owner.adapter).onClosed();
    }
}
