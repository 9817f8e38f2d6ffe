/*
 * Builds the video list views on a worker thread. Then, on the main thread, it sets up ads for a
 * non-empty list or reports an empty one.
 */
package app.project.ui;

import android.os.AsyncTask;

import app.config.FirebaseConfigSource;
import com.torletro.powerdirector.project.VideoListerActivity;

public class VideoListLoadTask extends AsyncTask<Void, Void, Void> {
    public final VideoListerActivity activity;

    public VideoListLoadTask(VideoListerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... args) {
        // doInBackground runs on a worker thread, and onPostExecute runs on the main thread after
        // it returns.
        VideoListerActivity.runAddVideoViews(this.activity);
        return null;
    }

    @Override
    public void onPostExecute(Void args) {
        if (VideoListerActivity.countVideos() > 0) {
            // Preloading and the native-ad check run only when the remote config string
            // need_attach_ad_in_video_list equals true; a null value compares as false.
            if ("true".equals(new FirebaseConfigSource().getString("need_attach_ad_in_video_list"))) {
                VideoListerActivity.runRefreshPreload(this.activity);
                VideoListerActivity.checkCanShowNativeAd(this.activity);
            }
            VideoListerActivity.triggerScheduleAdLoad(this.activity);
        } else {
            VideoListerActivity.reportEventOf(this.activity, "Empty video list", null);
        }
    }
}
