/*
 * Load callback that walks a queue of ManagedAd objects. A successful load advances the activity's
 * ad count. A failure polls the next queued ad and loads it with this same callback, so failures
 * chain until the queue is empty.
 */
package app.project.ui;

import ad.facebook.AdController;
import ad.facebook.ManagedAd;

import com.torletro.powerdirector.project.VideoListerActivity;

import java.util.Queue;

public class SequentialAdLoader implements AdController.LoadCallback
{
    public final VideoListerActivity activity;
    public final Queue adQueue;

    public SequentialAdLoader(VideoListerActivity activity, Queue adQueue) {
        this.activity = activity;
        this.adQueue = adQueue;
    }

    @Override
    public void onLoaded()
    {
        VideoListerActivity.nextAdCount(activity);
    }

    @Override
    public void onFailed()
    {
        if (this.adQueue.size() > 0) {
            ManagedAd ad = (ManagedAd) this.adQueue.poll();
            // A null from poll ends the chain without loading anything.
            if (ad == null) {
                return;
            }
            ad.loadNewAd(this, 0);
        }
    }
}
