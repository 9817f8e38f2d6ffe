/*
 * Load callback that walks a shared queue of ManagedAd candidates. When one fails, it takes the
 * next one off the queue and asks it to load with this same listener. Failures then move down the
 * queue until it is empty, and a successful load does nothing here.
 */
package app.project.ui;

import com.torletro.powerdirector.project.HelpsActivity;

import java.util.Queue;

import ad.facebook.ManagedAd;
import ad.facebook.AdController;

public class AdQueueListener implements AdController.LoadCallback {

    public final HelpsActivity activity;
    public final Queue queue;

    public AdQueueListener(HelpsActivity activity, Queue queue) {
        this.activity = activity;
        this.queue = queue;
    }

    @Override
    public void onFailed() {
        if (queue.size() > 0) {
            ManagedAd nativeAd = (ManagedAd) queue.poll();

            // poll returns null on an empty queue, so this check ends the chain instead of calling
            // loadNewAd on null.
            if (nativeAd == null) {
                return;
            }

            nativeAd.loadNewAd(this, 0);
        }
    }

    @Override
    public void onLoaded() {

    }
}
