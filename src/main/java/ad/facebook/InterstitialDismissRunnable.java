/*
 * Posted to the owner's main-looper Handler when an interstitial closes; it calls onClosed on the
 * owner's current show callback, if one is set.
 */
package ad.facebook;

public class InterstitialDismissRunnable implements Runnable {
    public final InterstitialShowListener listener;

    public InterstitialDismissRunnable(InterstitialShowListener instlShowListener) {
        listener = instlShowListener;
    }

    public void run() {
        if (AdMobInterstitial.getShowCallback(listener.owner) != null) {
            AdMobInterstitial.getShowCallback(listener.owner).onClosed();
        }
    }
}
