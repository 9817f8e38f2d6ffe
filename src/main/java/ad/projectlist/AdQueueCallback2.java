/*
 * Load callback that counts a successful load and, on failure, moves on to the next ad host in a
 * queue. It passes itself into each new load, so the chain continues until the queue is empty.
 */
package ad.projectlist;

import ad.facebook.AdController;
import ad.facebook.ManagedAd;

import java.util.Queue;

public class AdQueueCallback2 implements AdController.LoadCallback {
    public final ProjectListPanel panel;
    public final Queue queue;

    public AdQueueCallback2(ProjectListPanel projectListPanel, Queue adQueue) {
        panel = projectListPanel;
        queue = adQueue;
    }

    @Override
    public void onLoaded() {
        ProjectListPanel.incrementAdShowCount(panel);
    }

    @Override
    public void onFailed() {
        // Each failure removes one host from the queue, so the queue shrinks by one per retry;
        // once it is empty, a failure ends the chain silently.
        if (queue.size() > 0) {
            ManagedAd nativeAdHost = (ManagedAd) queue.poll();
            if (nativeAdHost == null) {
                return;
            }
            nativeAdHost.loadNewAd(this, 0);
        }
    }
}
