/*
 * Timer tick on the main thread. It cancels the timer task, then asks the lister to add or update
 * native ad views for a copy of its ad host queue, with refresh off and no callback.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.project.VideoListerActivity;

import java.util.ArrayDeque;

public class VideoListAdRunnable implements Runnable {
    public final AdTimerTask timerTask;

    public VideoListAdRunnable(AdTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        try {
            timerTask.cancel();
            VideoListerActivity.runAddOrUpdateNativeAdView(timerTask.activity, new ArrayDeque(VideoListerActivity.getAdHostQueue(timerTask.activity)), false, null);
        } catch (IllegalStateException ignored) {
            Log.e("VideoListerActivity", "mAdTimer is been canceled");
        } catch (Exception e) {
            Log.e("VideoListerActivity", "mAdTimer error : " + e.getLocalizedMessage());
        }
    }
}
