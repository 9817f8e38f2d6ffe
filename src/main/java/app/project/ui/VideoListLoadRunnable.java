/*
 * Loads native ads into the video list when the conditions allow. It resets the ad count, enables
 * ad refresh, and passes a copy of the ad host queue along with an empty callback.
 */
package app.project.ui;

import app.cloud.api.net.NetworkUtils;
import app.iap.ProUtil;
import com.torletro.powerdirector.project.VideoListerActivity;

import java.util.ArrayDeque;

public class VideoListLoadRunnable implements Runnable {
    public final VideoListerActivity activity;

    public VideoListLoadRunnable(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Ads load only for users without pro features, only when a network is available, and only
        // when the list holds at least one video.
        if (!ProUtil.canUseProFeatures() && NetworkUtils.isNetworkAvailable(this.activity.getApplicationContext()) && VideoListerActivity.countVideos() > 0) {
            EmptyRunnable onLoaded = new EmptyRunnable(this);
            this.activity.resetAdCount();
            VideoListerActivity.setAdRefreshEnabled(this.activity, true);
            VideoListerActivity videoLister = this.activity;
            // The queue is copied into a new ArrayDeque, so the ad load works on its own queue and
            // does not change the activity's.
            VideoListerActivity.runAddOrUpdateNativeAdView(videoLister, new ArrayDeque(VideoListerActivity.getAdHostQueue(videoLister)), VideoListerActivity.isAdRefreshEnabled(this.activity), onLoaded);
        }
    }
}
