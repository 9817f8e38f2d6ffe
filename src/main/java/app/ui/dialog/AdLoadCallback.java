/*
 * Load callback for a chain of managed ads. A successful load raises the progress dialog's ad show
 * count. A failure takes the next ad from the shared queue and asks it to load with this same
 * callback.
 */
package app.ui.dialog;

import ad.facebook.AdController;
import ad.facebook.ManagedAd;

import java.util.Queue;

public class AdLoadCallback implements AdController.LoadCallback {

    public final AdProgressDialog owner;
    public final Queue adQueue;

    public AdLoadCallback(AdProgressDialog owner, Queue adQueue) {
        this.owner = owner;
        this.adQueue = adQueue;
    }

    @Override
    public void onLoaded() {
        AdProgressDialog.incrementAdShowCount(owner);
    }

    @Override
    public void onFailed() {
        if (adQueue.size() > 0) {
            ManagedAd candidate = (ManagedAd) adQueue.poll();
            if (candidate == null) return;
            // Because this callback is reused, that ad's own failure polls the following ad, so
            // the chain ends once the queue is empty.
            candidate.loadNewAd(this, 0);
        }
    }
}
