/*
 * Load callback that works through a queue of fallback ads. On failure it takes the next candidate
 * and loads it with itself as the callback, so failures chain until one ad loads or the queue
 * empties. A successful load bumps the panel's ad counter.
 */
package ad.projectlist;

import ad.facebook.AdController;
import ad.facebook.ManagedAd;

import java.util.Queue;

public class AdQueueCallback implements AdController.LoadCallback {

	public final EmptyProjectAdPanel manager;
	public final Queue candidates;

	public AdQueueCallback(EmptyProjectAdPanel panel, Queue adCandidates) {
		manager = panel;
		candidates = adCandidates;
	}

	@Override
	public void onFailed() {
		// Try the next candidate ad
		if( candidates.size() > 0 ) {
			ManagedAd managedAd = (ManagedAd) candidates.poll();
			if (managedAd == null) {
				return;
			}
			managedAd.loadNewAd(this, 0);
		}
	}

	@Override
	public void onLoaded() {
		EmptyProjectAdPanel.incrementAdCounter(manager);
	}
}
